package ida.asm;

import ida.Failure;
import ida.Ida;
import ida.io.BitIO;
import ida.scan.Token;
import ida.scan.TokenScanner;
import ida.scan.TokensLine;
import ida.schema.Comparison;
import ida.schema.Operation;
import ida.schema.Register;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This class allows for the translation of IDA source code to hexadecimal output.
 */
public final class Assemble {

  /**
   * userText and row describe the line being parsed, so every Failure thrown while parsing can
   * point at it. They are overwritten on every line.
   */
  private final String fileName;
  private String userText;
  private int row;

  /**
   * Creates a new `Assemble` based upon a `fileName`. All errors thrown by this class's
   * assembling contain this default filename.
   *
   * @param fileName the filename of the code read in
   */
  public Assemble(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Takes an input set of strings and returns a list of integers representing the output
   * instructions of the IDA language. Also records the current full text and current line number.
   *
   * @param input the code formatted as a list of strings
   * @return the list of integers.
   * @throws Failure if there is an error parsing the input
   */
  public final List<Integer> assemble(final List<String> input) throws Failure {
    final List<TokensLine> scanned = new LinkedList<>();
    final Labels lineLabels = new Labels();

    // Scanning the whole input and collecting all labels before parsing any line lets a line use a
    // label declared further down.
    new TokenScanner(fileName, input, scanned, lineLabels).scan();

    final List<Integer> instructions = new LinkedList<>();

    for (TokensLine tokenLine : scanned) {

      // Must be set before parseInst, otherwise its Failures would report the previous line.
      this.userText = tokenLine.userText;
      this.row = tokenLine.row;

      instructions.add(parseInst(tokenLine.tokens, lineLabels));
    }

    return instructions;
  }

  /**
   * Returns an integer representing a single line of IDA's assembly language.
   *
   * @param parts the parts of a completely tokenized line
   * @param labels the labels that have been declared.
   * @return the instruction
   * @throws Failure if the line cannot be parsed as an instruction
   */
  private Integer parseInst(Queue<Token> parts, Labels labels) throws Failure {
    // The first token is always the operation name.
    final Token token = parts.poll();
    final Operation op = op(token);
    final long cq;

    // The comparison token is optional and is not counted among the arguments; without it the
    // comparison is Comparison.OK.
    if (!parts.isEmpty() && parts.peek().isComparison()) {
      cq = cq(parts.poll());
    } else {
      cq = Comparison.OK.comparisonQuery;
    }

    // The tokens left after the operation and comparison must match op.arguments exactly.
    final int found = parts.size();
    final int expected = op.arguments;

    if (found == expected) {
      final long rd, rs;
      final Token rimm;

      // The argument count picks the encoding. One argument is a register or a 24-bit immediate,
      // and only this form accepts labels. Two are rd plus a register or a 20-bit immediate. Three
      // are rd, rs plus a register or a 16-bit immediate.
      switch (expected) {
        case 0:
          return Operation.inst(op, cq);
        case 1:
          rimm = parts.poll();
          if (rimm.isRegister()) {
            return Operation.instReg(op, cq, reg(rimm));
          } else {
            return Operation.instImm(op, cq, imm24(rimm, labels));
          }
        case 2:
          rd = reg(parts.poll());
          rimm = parts.poll();
          if (rimm.isRegister()) {
            return Operation.instReg(op, cq, rd, reg(rimm));
          } else {
            return Operation.instImm(op, cq, rd, imm20(rimm));
          }
        case 3:
          rd = reg(parts.poll());
          rs = reg(parts.poll());
          rimm = parts.poll();

          if (rimm.isRegister()) {
            return Operation.instReg(op, cq, rd, rs, reg(rimm));
          } else {
            return Operation.instImm(op, cq, rd, rs, imm16(rimm));
          }
        // Falls through to the mismatch Failure below.
        default:
          // there is no instruction that has more than 3 arguments, so tokens shouldn't either.
          break;
      }
    }

    // The Failure points at the operation's column.
    throw new Failure(Ida.MISMATCHED_INSTRUCTION, Ida.mismatch(found, expected), userText, fileName,
        row, token.col);
  }

  /**
   * Converts the given <em>immediate</em> token to a 24 bit immediate argument.
   *
   * @param token the token argument representing the immediate
   * @param labels the list of valid labels
   * @return the long primitive representing the 24 bits
   * @throws Failure if the token does not parse as an immediate
   */
  private long imm24(Token token, Labels labels) throws Failure {
    final long imm24;

    if (token.isLabel()) {
      final String label = token.labelText();
      if (labels.has(label)) {
        // A label becomes its stored index, which then goes through the same range check as a
        // number.
        imm24 = labels.get(label);
      } else {
        throw new Failure(Ida.UNDECLARED_LABEL, userText, fileName, row, token.col);
      }
    } else {
      imm24 = immXX(token);
    }

    // Signed and unsigned forms are both accepted: -2^23 up to 2^24 - 1. The mask keeps the low 24
    // bits, so -1 is encoded as 0xFFFFFF.
    if (imm24 < -8388608L || imm24 > 16777215L) {
      throw new Failure(Ida.OVERFLOWING_IMM24, Ida.value(imm24), userText, fileName, row, token.col);
    }

    return imm24 & 16777215L; // the bitmask ensures that the number only
    // has the last 24 bits.
  }

  /**
   * Converts the next <em>immediate</em> token to a 20 bit immediate argument.
   *
   * @param token the token argument representing an immediate
   * @return the long primitive representing the 20 bits
   * @throws Failure if the token does not parse as an immediate
   */
  private long imm20(Token token) throws Failure {
    final long imm20 = immXX(token);
    // -2^19 up to 2^20 - 1 is accepted. After masking, -1 becomes 0xFFFFF.
    if (imm20 < -524288L || imm20 > 1048575) {
      throw new Failure(Ida.OVERFLOWING_IMM20, Ida.value(imm20), userText, fileName, row, token.col);
    }

    return imm20 & 1048575; // the bitmask ensures that the number only
    // has the last 20 bits.
  }

  /**
   * Converts the next <em>immediate</em> token to a 16 bit immediate argument.
   *
   * @param token the token argument representing an immediate
   * @return the long primitive representing the 16 bits
   * @throws Failure if the token does not parse as an immediate
   */
  private long imm16(Token token) throws Failure {
    final long imm16 = immXX(token);
    // -2^15 up to 2^16 - 1 is accepted. After masking, -1 becomes 0xFFFF.
    if (imm16 < -32768L || imm16 > 65535) {
      throw new Failure(Ida.OVERFLOWING_IMM16, Ida.value(imm16), userText, fileName, row, token.col);
    }

    return imm16 & 65535; // the bitmask ensures that the number only has
    // the last 16 bits.
  }

  /**
   * Returns an immediate value of any size.
   *
   * @param token the token argument representing the immediate
   * @return the long primitive representing the immediate
   * @throws Failure if the string argument does not parse as an immediate
   */
  private long immXX(Token token) throws Failure {
    // BitIO.parse accepts an optional sign and a 0b, 0c or 0x radix prefix.
    final Long imm = BitIO.parse(token.text);
    if (imm != null) {
      return imm;
    } else {
      throw new Failure(Ida.UNPARSABLE_IMMEDIATE, userText, fileName, row, token.col);
    }
  }

  /**
   * Returns a 3-bit long primitive representing a comparison query in the next String argument.
   *
   * @param token the token argument representing a comparison query
   * @return the long primitive representing the 3 bits
   * @throws Failure if the token does not parse as a comparison query
   */
  private long cq(Token token) throws Failure {
    if (token.isComparison()) {
      final String query = token.comparisonText();

      // A named comparison wins. Otherwise the text must be a number from 0 to 7.
      Long condition = Comparison.parse(query);
      if (condition == null) {
        condition = BitIO.parse(query);
      }

      if (condition != null) {

        if (condition < 0) {
          throw new Failure(Ida.NEGATIVE_CONDITION, Ida.value(condition), userText, fileName, row,
              token.col);
        }

        if (condition > 7) {
          throw new Failure(Ida.OVERFLOWING_CONDITION, Ida.value(condition), userText, fileName, row,
              token.col);
        }

        return condition & 7; // the bitmask ensures that the number only
        // has the last three bits. it shouldn't do
        // anything because condition has been
        // validated.
      }
    }

    throw new Failure(Ida.UNPARSABLE_CONDITION, userText, fileName, row, token.col);

  }

  /**
   * Returns a 4-bit long primitive representing a register in the next String argument.
   *
   * @param token the token argument representing an registers
   * @return the long primitive representing the 4 bits
   * @throws Failure if the token does not parse as an registers
   */
  private long reg(Token token) throws Failure {
    if (token.isRegister()) {
      final String reg = token.registerText();
      // A named register wins. Otherwise the text must be a number from 0 to 15.
      Long register = Register.parse(reg);
      if (register == null) {
        register = BitIO.parse(reg);
      }

      if (register != null) {

        // Negative and too-large values get separate headlines.
        if (register < 0) {
          throw new Failure(Ida.NEGATIVE_REGISTER, Ida.value(register), userText, fileName, row,
              token.col);
        }

        if (register > 15) {
          throw new Failure(Ida.OVERFLOWING_REGISTER, Ida.value(register), userText, fileName, row,
              token.col);
        }

        return register & 15; // the bitmask ensures that the number
        // only has the last four bits. it shouldn't
        // do anything because the register has been
        // validated.
      }
    }

    throw new Failure(Ida.UNPARSABLE_REGISTER, userText, fileName, row, token.col);

  }

  /**
   * Returns an {@link Operation} object given a valid text representing an IDA instruction
   * operation.
   *
   * @param token the token argument representing the operation.
   * @return the instruction operation
   * @throws Failure if the string argument does not parse as an instruction operation.
   */
  private Operation op(Token token) throws Failure {
    final Operation operation = Operation.parse(token.text);
    if (operation != null) {
      return operation;
    } else {
      throw new Failure(Ida.UNPARSABLE_OP, userText, fileName, row, token.col);
    }
  }
}
