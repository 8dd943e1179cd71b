/*
 * Drives a Bluetooth thermal printer through the Printooth library for Cordova calls, and reports
 * each outcome to a CallbackContext. The constructor and printWithThermalPrinter both check for a
 * paired printer and the shared DronaHQ.isPrinting busy flag before they act. When no printer is
 * paired, scanAndPair or the print call opens Printooth's ScanningActivity with request code
 * PRINTER_CODE. A print job is a JSON array whose items become text or image printables, and a
 * left/right pair is packed into one padded line. The Printing session is kept in a field, and
 * initListener attaches a callback that clears the busy flag and answers the stored
 * callbackContext.
 */
package org.apache.cordova.thermalprinter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import com.cysaro.cordova.dronahq.DronaHQ
import com.mazenrashed.printooth.ui.ScanningActivity

import com.mazenrashed.printooth.Printooth
import com.mazenrashed.printooth.data.printable.ImagePrintable
import com.mazenrashed.printooth.data.printable.Printable
import com.mazenrashed.printooth.data.printable.TextPrintable
import com.mazenrashed.printooth.data.printer.DefaultPrinter
import com.mazenrashed.printooth.utilities.Printing
import com.mazenrashed.printooth.utilities.PrintingCallback

import java.io.File
import java.io.FileInputStream

import kotlin.math.roundToInt

import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An instance holds one Printing session and the latest CallbackContext. The listener reads the
 * callbackContext field when an event arrives, not when it is registered, so replacing the field
 * redirects where later printer events are answered.
 */
class ThermalPrinter {
    /**
     * Read by the printing listener. printWithThermalPrinter replaces it just before each print so
     * that the listener's success or error goes to that request.
     */
    private var callbackContext: CallbackContext? = null

    /**
     * Null until a paired printer exists. It is set in the constructor or later in
     * printWithThermalPrinter, and initListener attaches a callback only to a non-null session.
     */
    private var printing: Printing? = null
    private var context: Context?

    constructor(context: Context, callbackContext: CallbackContext) {
        this.context = context
        this.callbackContext = callbackContext
        // The session is fetched before initListener runs because initListener does nothing while
        // printing is null.
        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }
        initListener()
        if (Printooth.hasPairedPrinter()) {
            // Error code 1 means busy and code 0 means not paired, and printWithThermalPrinter
            // uses the same codes.
            if (DronaHQ.isPrinting) {
                val error = JSONObject()
                error.put("error_code", 1)
                error.put("error_message", "Printer is busy")
                callbackContext.error(error)
            } else {
                val tempPrinter = Printooth.getPairedPrinter()
                // If getPairedPrinter returns null, string concatenation yields the text "Paired
                // with null".
                callbackContext.success("Paired with " + tempPrinter?.name)
            }
        } else {
            val error = JSONObject()
            error.put("error_code", 0)
            error.put("error_message", "Printer is not connected or paired")
            callbackContext.error(error)
        }
    }

    /**
     * The cast throws ClassCastException for any Context that is not an Activity, and the scan
     * result is delivered to that Activity with request code PRINTER_CODE.
     */
    fun scanAndPair(context: Context) {
        (context as Activity).startActivityForResult(Intent(context, ScanningActivity::class.java), PRINTER_CODE)
    }

    /**
     * Maps the plugin's integer codes to Printooth constants, and every out-of-range code falls
     * back to a default. For example, size 5 gives the normal font, and lineSpacing 0 gives
     * LINE_SPACING_30, the same as 1. The builder is returned unbuilt, so callers call build().
     */
    private fun getCustomPrintableText(text: String, size: Int, align: Int, bold: Int, underline: Int, lineSpacing: Int, afterLines: Int): TextPrintable.Builder {
        val printableText = TextPrintable.Builder()
        printableText.setText(text)
        printableText.setNewLinesAfter(afterLines)
        when (size) {
            0 -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_NORMAL)
            1 -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_MEDIUM)
            2 -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_LARGE)
            else -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_NORMAL)
        }
        when (align) {
            0 -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
            1 -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
            2 -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_RIGHT)
            else -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
        }
        when (bold) {
            1 -> printableText.setEmphasizedMode(DefaultPrinter.EMPHASIZED_MODE_BOLD)
            else -> printableText.setEmphasizedMode(DefaultPrinter.EMPHASIZED_MODE_NORMAL)
        }
        when (underline) {
            1 -> printableText.setUnderlined(DefaultPrinter.UNDERLINED_MODE_ON)
            else -> printableText.setUnderlined(DefaultPrinter.UNDERLINED_MODE_OFF)
        }
        when (lineSpacing) {
            1 -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_30)
            2 -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_60)
            3 -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_90)
            else -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_30)
        }
        return printableText
    }

    /**
     * The align values 0, 1 and 2 mean left, center and right, and any other value falls back to
     * left.
     */
    private fun getCustomPrintableImage(image: Bitmap?, align: Int, afterLines: Int): ImagePrintable.Builder {
        val printableImage = ImagePrintable.Builder(image)
        printableImage.setNewLinesAfter(afterLines)
        when (align) {
            0 -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
            1 -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
            2 -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_RIGHT)
            else -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
        }
        return printableImage
    }

    /**
     * Fills the gap with spaces so that left and right together span the line width for the font
     * size. With size 0, "Tea" and "5.00" take 7 characters, so 25 spaces go between them. When
     * the two already reach the width, a single space joins them and the line may wrap.
     */
    private fun getLeftRight(left: String, right: String, size: Int): String {
        var charsPerLine = 0
        when (size) {
            0 -> charsPerLine = 32
            1 -> charsPerLine = 16
            2 -> charsPerLine = 10
            else -> charsPerLine = 32
        }
        var textToReturn = "$left $right"
        if (left.length + right.length < charsPerLine) {
            val totChars = charsPerLine - (left.length + right.length)
            // CharArray(n) holds n NUL characters, and replacing them yields a string of n spaces.
            val frontSpace = String(CharArray(totChars)).replace("\u0000", " ")
            textToReturn = left + frontSpace + right
        }
        return textToReturn
    }

    /**
     * Splits the width, minus a fixed 4-space gap, into two columns, and cuts any side longer than
     * its column to the limit minus 3 characters plus "...". For size 0 the width is 32-4=28, so
     * each column is 14 wide, and "Chocolate milkshake" (19 characters) becomes "Chocolate m..."
     * (11+3 characters). At size 2 each column is 3 wide, so any longer side prints as just "...".
     */
    private fun fnProcessLeftRightAlignText(left: String, right: String, size: Int): String {
        var charsPerLine = 0
        when (size) {
            0 -> charsPerLine = 32
            1 -> charsPerLine = 16
            2 -> charsPerLine = 10
            else -> charsPerLine = 32
        }

        // first reduce from required 4 extra space after left text and before right text
        charsPerLine = charsPerLine - 4;
        var leftLimit = charsPerLine / 2
        // For an odd width the right column would take the extra character, but the widths here
        // (28, 12, 6) are all even, so both columns are equal.
        var rightLimit = charsPerLine - (charsPerLine / 2)
        var textToReturn: String = ""

        var leftTextToPrint: String
        if (left.length > leftLimit) {
            var cutLength = leftLimit - 3
            leftTextToPrint = left.substring(0, cutLength) + "...";
        } else {
            // Pads the left text on its right so that the gap and the right column start at a
            // fixed position.
            val totChars = leftLimit - left.length
            val space = String(CharArray(totChars)).replace("\u0000", " ")
            leftTextToPrint = left + space
        }
        var rightTextToPrint: String
        if (right.length > rightLimit) {
            var cutLength = rightLimit - 3
            rightTextToPrint = right.substring(0, cutLength) + "...";
        } else {
            val totChars = leftLimit - right.length
            val space = String(CharArray(totChars)).replace("\u0000", " ")
            rightTextToPrint = space + right
        }
        textToReturn = leftTextToPrint + "    " + rightTextToPrint;
        return textToReturn
    }

    /**
     * Returns null when the file cannot be opened or decoded. The exception is only printed, so
     * callers must check for null. The path is opened as a plain filesystem path, not as a content
     * URI.
     */
    private fun getBitmap(path: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val imageFile = File(path)
            val opt = BitmapFactory.Options()
            opt.outWidth = 150
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888
            bitmap = BitmapFactory.decodeStream(FileInputStream(imageFile), null, opt)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    // Reports whether the byte width or the height no longer fits in two hex digits
    private fun isImageLarge(width: Int, height: Int): Boolean {
        var flag = false
        // Rounds the width up to whole bytes at 8 pixels per byte, so 100 px gives 13 bytes, hex
        // "d". A byte width above 255 (more than 2040 px) or a height above 255 px needs more than
        // two hex digits.
        val pre = if (width % 8 == 0) (width / 8) else (width / 8 + 1)
        val w = Integer.toHexString(pre)
        if (w.length > 2) {
            Log.e("decodeBitmap error", " width is too large")
            flag = true
        } else if (w.length == 1) {
        }

        val h = Integer.toHexString(height)
        if (h.length > 2) {
            Log.e("decodeBitmap error", " height is too large")
            flag = true
        } else if (h.length == 1) {
        }
        return flag
    }

    /**
     * Without a paired printer it only starts the scan and sends no answer for this request.
     * Otherwise it rejects the call while busy, sets the busy flag, converts every item, and
     * passes the list to the session.
     */
    @Throws(JSONException::class)
    fun printWithThermalPrinter(context: Context, data: JSONArray, callbackContext: CallbackContext) {
        if (!Printooth.hasPairedPrinter()) {
            (context as Activity).startActivityForResult(Intent(context, ScanningActivity::class.java), Companion.PRINTER_CODE)
        } else {
            if (DronaHQ.isPrinting) {
                val error = JSONObject()
                error.put("error_code", 1)
                error.put("error_message", "Printer is busy")
                callbackContext.error(error)
            } else {
                // Set before the items are built, so that another call made meanwhile gets the
                // busy error. The listener's failure, error, message and disconnect callbacks
                // clear the flag.
                DronaHQ.isPrinting = true
                val printableArray = ArrayList<Printable?>()
                for (i in 0 until data.length()) {
                    val jsonObject = data.optJSONObject(i)
                    // Missing keys read as empty strings or 0, so an item with only "data" prints
                    // normal, left-aligned text with LINE_SPACING_30.
                    val type = jsonObject.optString("type")
                    var value = jsonObject.optString("data")
                    val left = jsonObject.optString("left")
                    val right = jsonObject.optString("right")
                    val fontSize = jsonObject.optInt("size")
                    var align = jsonObject.optInt("align")
                    val bold = jsonObject.optInt("bold")
                    var underline = jsonObject.optInt("underline")
                    val linespacing = jsonObject.optInt("lineSpacing")
                    // A non-empty left or right replaces data with the two-column line and forces
                    // left alignment without underline, because the padding does the aligning.
                    if (!TextUtils.isEmpty(left) || !TextUtils.isEmpty(right)) {
                        value = fnProcessLeftRightAlignText(left, right, fontSize);
                        align = 0
                        underline = 0
                    }
                    // For an image, data is a file path and size picks the bounding box: 0 gives
                    // 60 px, 1 gives 120 px, 2 gives 240 px, and any other value gives 120 px.
                    if (type == "image") {
                        val image = getBitmap(value)
                        if (image != null) {
                            val islImageLarge = isImageLarge(image.width, image.height)
                            var maxSize = 120f
                            maxSize = when (fontSize) {
                                0 -> 60f
                                1 -> 120f
                                2 -> 240f
                                else -> 120f
                            }
                            val scaledImage = scaleDown(image, maxSize, true)
                            if (scaledImage != null) {
                                // afterLines of 1 adds one line feed after each printed item, for
                                // images and text alike.
                                printableArray.add(getCustomPrintableImage(scaledImage, align, 1).build())
                            }
                        }
                    } else {
                        val printableText = getCustomPrintableText(value, fontSize, align, bold, underline, linespacing, 1).build()
                        printableArray.add(printableText)
                    }
                }

                // A session obtained here gets its listener attached right away.
                if (printing == null) {
                    if (Printooth.hasPairedPrinter()) {
                        printing = Printooth.printer()
                        initListener()
                        callbackContext.success("Printing request sent to printer")
                    }
                }
                // The request's callbackContext is stored before print so that the listener
                // answers this request. With no session or no paired printer, the call fails with
                // code 0.
                if (printing != null && Printooth.hasPairedPrinter()) {
                    this.callbackContext = callbackContext
                    printing?.print(printableArray)
                } else {
                    val error = JSONObject()
                    error.put("error_code", 0)
                    error.put("error_message", "Printer is not connected or paired")
                    callbackContext.error(error)
                }
            }
        }
    }

    /**
     * Does nothing while printing is null. The callbacks set the busy flag while Printooth
     * connects and sends, and clear it on failure, error, message or disconnect, each of which
     * answers whichever callbackContext is stored at that moment.
     */
    private fun initListener() {
        if (printing != null) {
            printing!!.setPrintingCallback(object : PrintingCallback {
                override fun connectingWithPrinter() {
                    DronaHQ.isPrinting = true
                    Log.d("ddd printer", "connectingWithPrinter")
                }

                override fun printingOrderSentSuccessfully() {
                    DronaHQ.isPrinting = true
                    Log.d("ddd printer", "printingOrderSentSuccessfully")
                }

                override fun connectionFailed(error: String) {
                    DronaHQ.isPrinting = false
                    if (callbackContext != null) {
                        callbackContext!!.error("Failed to connect printer")
                    }
                    Log.d("ddd printer", "connectionFailed")
                }

                override fun onError(error: String) {
                    DronaHQ.isPrinting = false
                    if (callbackContext != null) {
                        callbackContext!!.error(error)
                    }
                }

                override fun onMessage(message: String) {
                    DronaHQ.isPrinting = false
                    if (callbackContext != null) {
                        callbackContext!!.error(message)
                    }
                }

                // A disconnect is treated as the end of a job and is answered with success.
                override fun disconnected() {
                    DronaHQ.isPrinting = false
                    if (callbackContext != null) {
                        callbackContext!!.success("Printing done")
                    }
                }
            })
        }
    }

    /**
     * Scales the image so its longer side equals maxImageSize and keeps the aspect ratio. A
     * 300x150 image with a maximum of 120 gives ratio 0.4 and becomes 120x60. The ratio can exceed
     * 1, so small images are enlarged: 60x30 becomes 120x60. The filter flag turns on filtering
     * while scaling.
     */
    fun scaleDown(realImage: Bitmap, maxImageSize: Float, filter: Boolean): Bitmap? {
        val ratio = minOf(
            (maxImageSize / realImage.width),
            (maxImageSize / realImage.height))
        val width = (ratio * realImage.width).roundToInt()
        val height = (ratio * realImage.height).roundToInt()
        return Bitmap.createScaledBitmap(realImage, width, height, filter)
    }

    fun unPairThermalPrinter(callbackContext: CallbackContext) {
        if (Printooth.hasPairedPrinter()) {
            val tempPrinter = Printooth.getPairedPrinter()
            // Calling toString on a null name gives the text "null", so the message still builds.
            val deviceName = tempPrinter?.name.toString()
            Printooth.removeCurrentPrinter()
            callbackContext.success("Device $deviceName unpaired successfully")
        } else {
            callbackContext.error("No device to unpair")
        }
    }

    companion object {
        /**
         * Queries the returned content URI for the MediaStore _ID column and sends that value from
         * the first row as the success result.
         */
        fun processOnActivityResultForImage(context: Context, data: Intent, callbackContext: CallbackContext) {
            val selectedImage = data.data
            val filePathColumn = arrayOf(MediaStore.Images.Media._ID)
            // The !! operators throw NullPointerException when the intent carries no data URI or
            // the query returns a null cursor.
            val cursor = context.contentResolver.query(
                selectedImage!!,
                filePathColumn, null, null, null
            )
            cursor?.moveToFirst()
            val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
            val picturePath: String = cursor!!.getString(columnIndex!!)
            callbackContext.success(picturePath)
            cursor.close()
        }

        /**
         * The request code passed to startActivityForResult when the scanning screen is opened.
         */
        private const val PRINTER_CODE = 115
    }
}
