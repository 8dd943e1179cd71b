#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (see pom.xml):
# unpacks the AARs, runs Debian's aapt once over the app's and the AARs' resources
# (R.java of the app, target/resources.ap_ for Robolectric), writes one R class per
# library package with the merged ids, and puts each AAR's classes on the classpath.
# Arguments: the base dir, the framework-res.apk that aapt links against, the build dir.
set -euo pipefail
base=$1; frameworkres=$2; t=$3
gen=$t/generated-sources/r
rm -rf "$t/aar" "$t/aar-res" "$gen" && mkdir -p "$t/aar" "$t/aar-res" "$gen" "$t/classes" "$t/test-classes" "$t/symbols"

unpack() { # $1: aar path list file, $2: classes dir; prints the unpacked dirs
  tr ':' '\n' <"$1" | grep '\.aar$' | while read -r a; do
    d=$t/aar/$(basename "$a" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    echo "$d"
  done
}
unpack "$t/aars-main.txt" "$t/classes" >"$t/aar-dirs.txt"
# material-dialogs 0.9, materialprogressbar, ShowcaseView and Glide 3 (a jar, unpacked here so that its copy
# comes first on the classpath) were built against the support library: point their classes (and, below,
# their layouts) at the androidx classes, as jetifier would.
tr ':' '\n' <"$t/jetify-jars.txt" | grep '\.jar$' | while read -r j; do unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; done
java "$base/build/Jetify.java" "$t/classes" com/afollestad me/zhanghai com/github/amlcurran com/bumptech/glide
unpack "$t/aars-test.txt" "$t/test-classes" >/dev/null

# Copies of the AARs' resources, patched for aapt 1 (the downloads stay as they are).
ids=$t/aar-res/predeclared/values; mkdir -p "$ids"
resdirs=()
while read -r d; do
  [ -d "$d/res" ] || continue
  r=$t/aar-res/$(basename "$d"); cp -r "$d/res" "$r"
  find "$r" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
    -e 's|(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"|\1|g' \
    -e 's|<attr format="[^"]*" (name="android:[^"]*")|<attr \1|g' {} +
  find "$r" -name '*.xml' -path '*/layout*' -exec sed -i -E \
    -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
    -e 's/android\.support\.v7\.widget\.(AppCompatCheckBox|AppCompatRadioButton)/androidx.appcompat.widget.\1/g' {} +
  resdirs+=(-S "$r")
done <"$t/aar-dirs.txt"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '"@id/[A-Za-z0-9_.]+"' "$t/aar-res" --include='*.xml' | sed -E 's|"@id/([^"]*)"|\1|' | sort -u |
    sed 's|.*|<item type="id" name="&"/>|'
  echo '</resources>'; } >"$ids/ids.xml"

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" -S "$t/aar-res/predeclared" "${assets[@]}" \
  -I "$frameworkres" -J "$gen" --output-text-symbols "$t/symbols" -F "$t/resources.ap_"

# One R per library package: the names of its R.txt with the merged ids.
while read -r d; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -oE 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != com.cysaro.mondelezphil ] || continue
  out=$gen/${pkg//.//}/R.java; [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = ($1 == "int[]"); next }
    { k = $2 " " $3; if (!(k in val)) next; if (!($2 in seen)) { seen[$2] = 1; types[++n] = $2 }
      body[$2] = body[$2] "    public static final " (arr[k] ? "int[] " : "int ") $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
          print "}" }' "$t/symbols/R.txt" "$d/R.txt" >"$out"
done <"$t/aar-dirs.txt"
