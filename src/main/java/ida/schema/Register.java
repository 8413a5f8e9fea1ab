/*
 * Maps the sixteen register names to their 4-bit numbers. A register token is written with a "%"
 * prefix. parse takes the bare name and returns its number as a Long, or null when the name is
 * unknown.
 */
package ida.schema;

public enum Register {
    ZERO(0), RV(1), RA(2), A0(3), A1(4), A2(5), T0(6), T1(7), T2(8), T3(9),
    T4(10), T5(11), S0(12), S1(13), S2(14), SP(15);
    
    public final int register;
    Register(int R) {
        this.register = R;
    }
    
    public static final String PREFIX_REGISTER = "%";
    
    public static Long parse (String r) {
        try {
            return (long) Register.valueOf(r).register;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
