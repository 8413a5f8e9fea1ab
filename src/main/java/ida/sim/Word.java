/*
 * Models a 24-bit machine word that keeps its two's-complement value in signedValue and its
 * zero-extended value in unsignedValue, both fixed in the constructor. Every operation builds a
 * new Word from a 32-bit int result, and the constructor's truncation makes all arithmetic and
 * logic wrap at 24 bits. Simulate uses the signed and unsigned comparison pairs for its compare
 * instructions and the shift and rotate methods for its shift instructions.
 */
package ida.sim;

/**
 * A VM word for Ida.
 */
public final class Word {

    public static final Word word16(int word) { return new Word(word, 16); }
    public static final Word word20(int word) { return new Word(word, 20); }
    public static final Word word24(int word) { return new Word(word); }

    /**
     * MAX has signedValue -1, so MAX.add(ONE) wraps to ZERO.
     */
    public static final Word ZERO = new Word(0);
    public static final Word ONE = new Word(1);
    public static final Word MAX = new Word(0x00FFFFFF);

    private static final int ABSTRACT_BITS =  32 - 8;
    private static final int ACTUAL_BITS =    32;
    private static final int UNUSED_BITS =    32 - ABSTRACT_BITS;

    public final int signedValue;
    public final int unsignedValue;

    /**
     * Sign-extends the low width bits into signedValue, then keeps the low 24 bits of that for
     * unsignedValue; for example, width 16 and 0x8000 give signedValue -32768 and unsignedValue
     * 0xFF8000.
     */
    private Word(int value, int width) {
        long shift = ACTUAL_BITS - width;
        signedValue = value << shift >> shift;
        unsignedValue = (signedValue << UNUSED_BITS) >>> UNUSED_BITS;
    }

    private Word(int value) {
        this(value, ABSTRACT_BITS);
    }

    public final Word add(Word that) { return new Word(signedValue + that.signedValue); }
    public final Word sub(Word that) { return new Word(signedValue - that.signedValue); }

    public final Word and(Word that) { return new Word(signedValue & that.signedValue); }
    public final Word ior(Word that) { return new Word(signedValue | that.signedValue); }
    public final Word xor(Word that) { return new Word(signedValue ^ that.signedValue); }

    /**
     * The constructor drops bits shifted past bit 23, so amounts from 24 to 31 yield zero.
     */
    public final Word sll(int that) { return new Word(unsignedValue << that); }

    public Word slr(int shamt) {
        // Shifting out the whole word leaves nothing; Java would otherwise wrap the shift distance.
        if (shamt >= ABSTRACT_BITS) return ZERO;
        // Moving the word to the top of the int makes the logical shift bring in zeros above bit
        // 23; for example, slr(4) of 0x800000 gives 0x080000.
        return new Word(signedValue << UNUSED_BITS >>> shamt + UNUSED_BITS);
    }

    public Word sar(int shamt) {
        // Beyond the word width only the sign remains; Java would otherwise wrap the shift distance.
        int distance = Math.min(shamt, ABSTRACT_BITS - 1);
        // Moving the sign bit to bit 31 lets >> copy it down; for example, sar(30) of 0x800000
        // shifts by 23 and yields 0xFFFFFF.
        return new Word(signedValue << UNUSED_BITS >> distance + UNUSED_BITS);
    }

    /**
     * For amounts 0 through 24, the two halves combine into a rotation: rtl(4) of 0xF00001 ORs
     * 0x000010 with 0x00000F to give 0x00001F, and rtr(4) of the same word gives 0x1F0000.
     */
    public final Word rtl(int that) { return sll(that).ior(slr(ABSTRACT_BITS - that)); }
    public final Word rtr(int that) { return sll(ABSTRACT_BITS - that).ior(slr(that)); }

    public final boolean eqs(Word that) { return signedValue == that.signedValue; }
    public final boolean nes(Word that) { return signedValue != that.signedValue; }
    public final boolean lts(Word that) { return signedValue < that.signedValue; }
    public final boolean gts(Word that) { return signedValue > that.signedValue; }
    public final boolean les(Word that) { return signedValue <= that.signedValue; }
    public final boolean ges(Word that) { return signedValue >= that.signedValue; }

    public final boolean equ(Word that) { return unsignedValue == that.unsignedValue; }
    public final boolean neu(Word that) { return unsignedValue != that.unsignedValue; }
    public final boolean ltu(Word that) { return unsignedValue < that.unsignedValue; }
    public final boolean gtu(Word that) { return unsignedValue > that.unsignedValue; }
    public final boolean leu(Word that) { return unsignedValue <= that.unsignedValue; }
    public final boolean geu(Word that) { return unsignedValue >= that.unsignedValue; }

    /**
     * Gives lower-case hex of unsignedValue padded with zeros to six digits; for example, 10
     * becomes "00000a".
     */
    public final String unsignedHexString() {
        StringBuilder stringValue = new StringBuilder(Integer.toHexString(unsignedValue));
        while (stringValue.length() < 6) stringValue.insert(0, '0');
        return stringValue.toString();
    }

    public final String signedDecimalString() {
        return Integer.toString(signedValue);
    }
}
