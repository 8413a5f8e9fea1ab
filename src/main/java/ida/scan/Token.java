/*
 * Holds one scanned word and its starting column. Its text is uppercased when the token is built,
 * so later name lookups are case-insensitive. The is* checks look for the comparison, register or
 * label prefix. Each *Text method strips that prefix when present and otherwise returns the whole
 * text unchanged.
 */
package ida.scan;

import ida.asm.Labels;
import ida.schema.Comparison;
import ida.schema.Register;

public final class Token {
    public final String text;
    public final int col;
    
    public Token(String text, int col) {
        // Uppercasing here is what lets enum valueOf lookups elsewhere match lowercase source.
        this.text = text.toUpperCase();
        this.col = col;
    }
    
    @Override public String toString() {
        return this.text;
    }
    
    public final boolean isComparison() {
        return this.text.startsWith(Comparison.PREFIX_COMPARISON_QUERY);
    }
    
    public final boolean isRegister() {
        return this.text.startsWith(Register.PREFIX_REGISTER);
    }
    
    public final boolean isLabel() {
        return this.text.startsWith(Labels.PREFIX_LABEL);
    }
    
    public final String registerText() {
        return isRegister()
                ? this.text.substring(Register.PREFIX_REGISTER.length())
                : this.text;
    }
    
    public final String comparisonText() {
        return isComparison()
                ? this.text.substring(Comparison.PREFIX_COMPARISON_QUERY.length())
                : this.text;
    }
    
    public final String labelText() {
        return isLabel()
                ? this.text.substring(Labels.PREFIX_LABEL.length())
                : this.text;
    }
}
