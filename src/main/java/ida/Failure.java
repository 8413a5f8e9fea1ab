package ida;

/**
 * This is a checked exception that represents an error during execution.
 */
public final class Failure extends Exception {

  private static final long serialVersionUID = 3608320662975169811L;

  /**
   * Creates a fancy error with the current error text, column number, and
   * filename.
   *
   * @param errorDescription a description of the error.
   * @param errorDetails additional details about the error
   * @param errorText the content which caused the error
   * @param errorFile the filename where the error occurs
   * @param errorLine the line of the file where the error occurs
   * @param errorColumn the column of the line where the error occurs
   */
  public Failure(String errorDescription, String errorDetails, String errorText, String errorFile,
      int errorLine, int errorColumn) {
    // Each whitespace character in the text becomes one space, so the caret counts one column per
    // character. Running it twice changes nothing, so forwarding through the other constructor is
    // harmless.
    super(fancyError(errorDescription, errorDetails, fixedWidth(errorText), errorFile, errorLine,
        errorColumn));
  }

  /**
   * Forwards without errorDetails
   *
   * @see Failure#Failure(String, String, String, String, int, int)
   */
  public Failure(String errorDescription, String errorText, String errorFile, int errorLine,
      int errorColumn) {
    this(errorDescription, null, fixedWidth(errorText), errorFile, errorLine, errorColumn);
  }

  /**
   * Shared by every Failure and read when the message is built, so a change applies only to
   * Failures created afterwards.
   */
  private static int MAX_WIDTH = 50;

  /**
   * Sets the max display width of the content that is printed out.
   *
   * @param width the max width.
   * @see Failure#getLocalizedMessage()
   */
  public static void setMaxDisplayWidth(int width) {
    // Takes effect for all Failures constructed after this call.
    MAX_WIDTH = width;
  }

  /**
   * Creates a failure message with the following formatting.
   *
   * <pre>
   *
   * EXCEPTION MESSAGE
   * |
   * |   FILE | LINE LINE_NUMBER | COLUMN COLUMN_NUMBER
   * |  TEXT
   * |  ----^
   * |
   *
   * </pre>
   * @param errorDescription the description to print out as the above core exception message
   * @param errorDetails additional details printed below the description
   * @param errorText the content to have a caret under
   * @param errorFile the filename which the errortext is in
   * @param errorLine the line of the file which caused the error
   * @param errorColumn the column of the line where the caret goes
   */
  private static String fancyError(String errorDescription, String errorDetails, String errorText,
      String errorFile, int errorLine, int errorColumn) {

    final StringBuilder output = new StringBuilder();

    // With no description the message still has a headline.
    if (errorDescription == null) {
      output.append("UNKNOWN ERROR");
    } else {
      output.append(errorDescription.toUpperCase());
    }

    if (errorDetails != null) {
      output.append("\n").append("|");
      output.append("\n").append("|  ");
      output.append(errorDetails.toUpperCase());
    }

    // The bar separates the details from the location; it is omitted when neither follows.
    if (errorDetails != null || errorFile != null) {
      output.append("\n").append("|");
    }

    if (errorFile != null) {
      output.append("\n").append("|  ");
      output.append(errorFile);
      if (errorLine >= 0) {
        output.append(" | LINE ").append(errorLine);

        // The column is printed only when it indexes into the text, the same condition that
        // controls the caret below.
        if (errorText != null && errorColumn >= 0 && errorColumn < errorText.length()) {
          output.append(" | COLUMN ").append(errorColumn);
        }
      }
    }

    if (errorFile != null || errorText != null) {
      output.append("\n").append("|");
    }

    if (errorText != null) {
      output.append("\n").append("|  ");
      int displayErrorColumn = errorColumn;

      // Longer text is cut to a MAX_WIDTH window around the column, clamped to the text's ends.
      // With length 120, width 50 and column 70: start = min(max(0, 45), 70) = 45, characters
      // 45..94 are shown, and the caret lands at 70 + 3 - 45 = 28.
      if (errorText.length() > MAX_WIDTH) {
        int start = Math.min(Math.max(0, errorColumn - (MAX_WIDTH / 2)),
            errorText.length() - MAX_WIDTH);
        if (start != 0) {
          output.append("...");
          // The leading "..." pushes the text three columns right, so the caret moves with it.
          displayErrorColumn += "...".length();
        }
        output.append(errorText.substring(start, start + MAX_WIDTH));
        displayErrorColumn -= start;
        // Trailing "..." only when the window stops short of the end.
        if (start + MAX_WIDTH != errorText.length()) {
          output.append("...");
        }
      } else {
        output.append(errorText);
      }

      if (errorColumn >= 0 && errorColumn < errorText.length()) {
        output.append("\n").append("|  ");
        for (int n = 0; n < displayErrorColumn; n++) {
          output.append("-");
        }
        output.append("^");
      }
      output.append("\n").append("|");
    }

    return output.append("\n\n").toString();
  }

  private static String fixedWidth(String source) {
    if (source == null) {
      return null;
    }

    StringBuilder result = new StringBuilder();
    for (char c : source.toCharArray()) {
      // Tabs and newlines would break the single-line display and misplace the caret.
      if (Character.isWhitespace(c)) {
        result.append(" ");
      } else {
        result.append(c);
      }
    }

    return result.toString();
  }

  /**
   * Writes this to std err.
   */
  public void print() {
    // No newline is added because the message already ends with a blank line.
    System.err.print(getLocalizedMessage());
  }
}
