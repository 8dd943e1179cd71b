/*
 * Writes Hamcrest descriptions into any Appendable, by default a new StringBuilder, and turns a
 * SelfDescribing object into its text through describeToString, which describe simply calls. Each
 * append wraps the checked IOException from the buffer in a RuntimeException, so callers never
 * handle checked exceptions.
 */
package app.describe;

import java.io.IOException;

import org.hamcrest.BaseDescription;
import org.hamcrest.SelfDescribing;

public class DescriptionBuilder extends BaseDescription {
  public final Appendable buffer;

  public DescriptionBuilder() {
    this(new StringBuilder());
  }

  public DescriptionBuilder(Appendable buffer) {
    this.buffer = buffer;
  }

  @Override
  public void append(char character) {
    try {
      buffer.append(character);
    } catch (IOException e) {
      throw new RuntimeException("Could not write description", e);
    }
  }

  @Override
  public void append(String string) {
    try {
      buffer.append(string);
    } catch (IOException e) {
      throw new RuntimeException("Could not write description", e);
    }
  }

  /**
   * Returns the buffer's own toString, which for the default StringBuilder is all the text
   * appended so far.
   */
  @Override public String toString() {
    return buffer.toString();
  }

    public static String describeToString(SelfDescribing selfDescribing) {
        // A new builder on every call, so text from earlier descriptions never ends up in the
        // result.
        BaseDescription description = new DescriptionBuilder();
        description.appendDescriptionOf(selfDescribing);
        return description.toString();
    }

    public static String describe(SelfDescribing selfDescribing) {
        return describeToString(selfDescribing);
    }
}
