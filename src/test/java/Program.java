import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Runs machine code the way a user does: from a flat binary file, through RUN.main. */
class Program {
  /**
   * Writes the machine code, given as hex bytes such as "b8 01 00 00 00 f4", to a file, runs it
   * through RUN.main on cleared memory, as a new start would, and returns what it printed.
   */
  static String run(String code) throws Exception {
    Arrays.fill(RUN.memory, (byte) 0);
    String[] hex = code.trim().split("\\s+");
    byte[] bytes = new byte[hex.length];
    for (int n = 0; n < hex.length; n++) {
      bytes[n] = (byte) Integer.parseInt(hex[n], 16);
    }
    File file = File.createTempFile("prog", ".bin");
    file.deleteOnExit();
    Files.write(file.toPath(), bytes);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      RUN.main(new String[] {file.getPath()});
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  /** The value of register n (0 EAX ... 7 EDI). */
  static int reg(int n) {
    return RUN.readInt(6768 + 8 * n);
  }

  /** The little-endian hex bytes of v. */
  static String le(int v) {
    return String.format("%02x %02x %02x %02x", v & 0xff, v >> 8 & 0xff, v >> 16 & 0xff,
        v >>> 24);
  }
}
