package ida.scan;

public final class Token {
    public final String text;
    public final int col;
    
    public Token(String text, int col) {
        // Text is upper-cased here, so every name, register and label lookup downstream is
        // case-insensitive.
        this.text = text.toUpperCase();
        this.col = col;
    }
    
    @Override public String toString() {
        return this.text;
    }
    
    public final boolean isComparison() {
        return this.text.startsWith("?");
    }
    
    public final boolean isRegister() {
        return this.text.startsWith("%");
    }
    
    public final boolean isLabel() {
        return this.text.startsWith("@");
    }
    
    public final String registerText() {
        return isRegister()
                ? this.text.substring("?".length())
                : this.text;
    }
    
    public final String comparisonText() {
        return isComparison()
                ? this.text.substring("?".length())
                : this.text;
    }
    
    public final String labelText() {
        return isLabel()
                ? this.text.substring("@".length())
                : this.text;
    }
}
