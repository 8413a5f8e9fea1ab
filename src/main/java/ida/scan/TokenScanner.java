/*
 * Turns source lines into token lines and records label addresses. For each line it strips leading
 * blanks and commas, drops everything from '#' onward, and registers leading "name:" labels. It
 * then splits the remaining text on whitespace or commas. Non-empty lines go through
 * Pseudo.resolve, which appends to the shared output and returns how many instructions it added.
 * rowNumber, colNumber and instructionNumber are mutable fields shared by the helper methods and
 * reset by scan, which must run before the helpers mean anything.
 */
package ida.scan;

import ida.Failure;
import ida.Ida;
import ida.asm.Labels;
import ida.pseudo.Pseudo;

import java.util.List;

public class TokenScanner {
    public static final char COMMA = ',';
    public static final String DELIMIT_COMMENT = "#";
    public static final String DELIMIT_LABEL = ":";
    
    private String currentLine;
    /**
     * rowNumber is zero-based. colNumber counts every character consumed on the current line.
     * instructionNumber is the address the next emitted instruction will get.
     */
    private int rowNumber, colNumber, instructionNumber;
    
    private final String fileName;
    private final List<String> textLines;
    private final List<TokensLine> output;
    private final Labels labels;
    
    public TokenScanner(String fileName, List<String> textLines, List<TokensLine> output, Labels labels) {
        this.fileName = fileName;
        this.textLines = textLines;
        this.output = output;
        this.labels = labels;
    }
    
    public void scan() throws Failure {
        // Resetting here keeps the counters correct if scan runs more than once.
        instructionNumber = 0;
        rowNumber = 0;
        for (String text : textLines) {
            currentLine = text;
            colNumber = 0;
            StringBuilder string = new StringBuilder(text);
            advance(string);
            // Comments are removed before labels are scanned, so a colon inside a comment is never
            // read as a label.
            removeComments(string);
            scanLabels(string);
            TokensLine tokenLine = scanArguments(string);
            // Blank or comment-only lines produce nothing and leave the instruction count
            // unchanged.
            if (!tokenLine.tokens.isEmpty())
                instructionNumber += Pseudo.resolve(tokenLine, 
                                                    instructionNumber, 
                                                    output, fileName);
            rowNumber++;
        }
    }
    
    private TokensLine scanArguments(StringBuilder string) throws Failure {
        TokensLine tokenLine = new TokensLine(currentLine, rowNumber);
        while (string.length() > 0) {
            advance(string);

            // Leading separators were just removed, so this is 0 only when nothing is left, and
            // then the loop ends.
            int argumentIndex = firstBlankOrEnd(string);

            if (argumentIndex > 0) {
                String argument = string.substring(0, argumentIndex).trim();
                tokenLine.tokens.add(new Token(argument, colNumber));
                // Removes the token plus the one separator after it. When the token runs to the
                // end, StringBuilder clamps the end index to the length. Example: in "ADD %A0" at
                // column 0, "ADD" is taken at column 0 and colNumber becomes 4.
                string.delete(0, argumentIndex + 1);
                colNumber += argumentIndex + 1;
            }
        }
        return tokenLine;
    }

    private void scanLabels(StringBuilder string) throws Failure {
        while (true) {
            advance(string);
            // Any colon left on the line counts, not only one right after the first word.
            int labelDelimitIndex = string.indexOf(DELIMIT_LABEL);
            if (labelDelimitIndex == -1) break;
            // A label ends at the colon or at the first blank, whichever comes first. For "LOOP:
            // ADD" this is 4. For "LOOP : ADD" it is also 4, and the check below then moves it
            // onto the colon at 5.
            int labelIndex = Math.min(firstBlankOrEnd(string), labelDelimitIndex);
            String label = string.substring(0, labelIndex).trim();
            // Labels get the address of the next instruction, so a label on a line of its own
            // points at the following line's instruction. Several labels on one line share a
            // number. A false result from labels.put fails the line as a redeclared label.
            if (!labels.put(label.toUpperCase(), instructionNumber))
                throw new Failure(Ida.REDECLARED_LABEL,
                                  currentLine, fileName, rowNumber, colNumber);
            // With only blanks between the name and its colon, the colon is consumed with it.
            if (string.substring(labelIndex, labelDelimitIndex).trim().isEmpty())
                labelIndex = labelDelimitIndex;
            string.delete(0, labelIndex + 1);
            colNumber += labelIndex + 1;
        }
    }

    private void removeComments(StringBuilder string) {
        int commentIndex = string.indexOf(DELIMIT_COMMENT);
        if (commentIndex != -1)
            string.delete(commentIndex, string.length());
    }

    /**
     * Strips leading whitespace and commas, counting each removed character in colNumber so token
     * columns stay accurate.
     */
    private void advance(StringBuilder string) {
        while (string.length() > 0) {
            char c = string.charAt(0);
            if (Character.isWhitespace(c) || c == COMMA) {
                string.deleteCharAt(0);
                colNumber++;
                continue;
            }
            break;
        }
    }
    
    /**
     * Returns the index of the first whitespace or comma, or the length when there is none. Commas
     * are therefore plain separators.
     */
    private static int firstBlankOrEnd(StringBuilder string) {
        for (int n = 0; n < string.length(); n++) {
            char c = string.charAt(n);
            if (Character.isWhitespace(c) || c == COMMA) return n;
        }
        return string.length();
    }
}
