/*
 * Holds one line's tokens in source order, along with its original text and row for error reports.
 * Consumers poll tokens off the front of the queue. Lines generated by Pseudo reuse their source
 * line's text and row.
 */
package ida.scan;

import java.util.LinkedList;
import java.util.Queue;

public final class TokensLine {
    public final String userText;
    public final int row;
    public final Queue<Token> tokens;
    
    public TokensLine(String userText, int row) {
        this.userText = userText;
        this.row = row;
        this.tokens = new LinkedList<>();
    }
}
