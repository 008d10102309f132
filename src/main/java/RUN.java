import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Holds the memory and the decode table that Unpacker.unpack() works on, and starts a run: it
 * loads a flat binary of machine code at 0x10000, runs it until the first instruction that
 * unpack() does not handle, and prints where it stopped, the registers and the flags.
 */
class RUN {
  /** The memory. Fixed addresses reach 4037109; the stack starts above them, near the top. */
  static byte[] R = new byte[1 << 22];
  /**
   * The decode table. J[3] is the saved instruction address; 640 plus a signed opcode gives the
   * one-byte opcodes, 768 to 895 the group members and 1024 plus a signed byte the opcodes after
   * byte 15.
   */
  static int[] J = new int[1152];

  static {
    // Java leaves every entry 0, which decodes as a string store. Operation 15 without a ModRM
    // bit exits as an unhandled operation instead.
    java.util.Arrays.fill(J, 15 << 8);
  }

  /** Reads the little-endian int at a. */
  static int L(int a) {
    return R[a] & 0xff | (R[a + 1] & 0xff) << 8 | (R[a + 2] & 0xff) << 16 | R[a + 3] << 24;
  }

  /** Writes v as a little-endian int at a. */
  static void S(int a, int v) {
    R[a] = (byte) v;
    R[a + 1] = (byte) (v >> 8);
    R[a + 2] = (byte) (v >> 16);
    R[a + 3] = (byte) (v >> 24);
  }

  public static void main(String[] args) {
    if (args.length < 1) {
      System.err.println("usage: java -cp target/classes RUN prog.bin");
      System.exit(1);
    }
    byte[] code;
    try {
      code = Files.readAllBytes(Paths.get(args[0]));
    } catch (IOException e) {
      System.err.println("cannot read " + args[0] + ": " + e);
      System.exit(1);
      return;
    }
    System.arraycopy(code, 0, R, 0x10000, code.length);
    J[3] = 0x10000;
    S(6800, R.length - 16);
    Unpacker.unpack();

    System.out.printf("stop=%08x%n", J[3]);
    String[] names = {"EAX", "ECX", "EDX", "EBX", "ESP", "EBP", "ESI", "EDI"};
    StringBuilder line = new StringBuilder();
    for (int n = 0; n < 8; n++) {
      line.append(n == 0 ? "" : " ").append(String.format("%s=%08x", names[n], L(6768 + 8 * n)));
    }
    System.out.println(line);
    int flags = R[6764] & 0xff | (R[6765] & 0xff) << 8;
    String[] flagNames = {"CF", "ZF", "SF", "OF"};
    int[] flagBits = {1, 64, 128, 2048};
    line = new StringBuilder(String.format("flags=%04x", flags));
    for (int n = 0; n < 4; n++) {
      if ((flags & flagBits[n]) != 0) {
        line.append(' ').append(flagNames[n]);
      }
    }
    System.out.println(line);
  }
}
