import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class NativeRoutineTest {
  /** mov dword [a],v */
  static String set(int a, int v) {
    return " c7 05 " + Program.le(a) + " " + Program.le(v);
  }

  /** mov r32,v with r 0 EAX ... 7 EDI */
  static String mov(int r, int v) {
    return String.format(" %x %s", 0xb8 + r, Program.le(v));
  }

  /** mov [a],eax */
  static String keepEax(int a) {
    return " a3 " + Program.le(a);
  }

  /** Each sub-operation after F0 runs on data that the program writes, then the program goes on. */
  @Test
  public void builtInRoutinesAfterF0() throws Exception {
    String code =
        // 2: the float of 4 through the reciprocal table into EAX; 48 code bytes skipped
        set(3271424, 0x40000000) + set(4027980, 4) + " f0 02" + " f4".repeat(48)
        + keepEax(0x50000)
        // 1: the int 3 at 4027980 becomes its float bits; 10 code bytes skipped
        + set(4027980, 3) + " f0 01" + " f4".repeat(10)
        // 3: DL << 1 | CF, with cmp ecx,1 setting CF
        + mov(2, 0x41) + " 83 f9 01 f0 03 88 15 " + Program.le(0x50004)
        // 4: EAX * ECX (slot 6768 + 8) >>> 16
        + mov(0, 0x10000) + mov(1, 0x30000) + " f0 04 08 00 00 10" + keepEax(0x50008)
        // 5: (EAX >> 8) + EDX clamped to the limit 320 at 4037108, from above and from below
        + set(4037108, 320) + mov(0, 500 << 8) + mov(2, 0) + " f0 05 00 00 00"
        + keepEax(0x5000c) + mov(0, -3 << 8) + " f0 05 00 00 00" + keepEax(0x50010)
        // 0: four bytes down from EDI; map index = 1 bit of ESI, 2 bits of EDX (bytes 2, 3); map
        // at 0x30000 (word 4), colours at 0x30000 (word 8) + ECX's high bytes
        + set(0, 0x02010000) + set(4, 0x30000) + set(8, 0x30000)
        + set(0x30000, 0x13121110) + set(0x30004, 0x17161514) + set(0x30110, 0xa3a2a1a0)
        + set(0x30114, 0xa7a6a5a4) + set(4027872, 0x80000000) + set(4027876, 0x40000000)
        + mov(0, 3) + mov(1, 0x1ff) + mov(2, 0xc0000000) + mov(6, 0x80000000)
        + mov(7, 0x50017) + " f0 00"
        // -2: three texels at u = 0, 1, 2 and v = 0, 10, 20 (steps at 4027764 and 4027784 with
        // the reciprocal 1 from the table), each mapped through the base read at ECX, ECX - 4 ...
        + set(0, 0) + set(4, 0xff) + set(4027872, 0) + set(4027764, 1) + set(4027784, 0x10)
        + set(2384019, 1) + set(2384026, 0x31000) + set(0x31000, 1) + set(0x31011, 2)
        + set(0x31022, 3) + set(0x33000, 0x32000) + set(0x33004, 0x32000)
        + set(0x33008, 0x32000) + set(0x32000, 0xb3b2b1b0)
        + mov(0, 0x50018) + mov(3, 0) + mov(1, 0x33008) + mov(2, 3) + mov(6, 0) + mov(7, 0)
        + " f0 fe"
        // -1: two steps of four bytes from EDI; tables and lookups from the block at 3011888
        + set(3011888, 0x34000) + set(3011892, 0x34000) + set(3011896, 0x34000)
        + set(3011900, 0x34000) + set(3011936, 0x35000) + set(3011940, 0x35000)
        + set(3011944, 0x35000) + set(3011948, 0x35000) + set(3011908, 0x100)
        + set(3011916, 1) + set(0x35000, 0x0100) + set(0x34000, 0xc1c0)
        + set(2381333, 8) + set(2381338, 0xff) + set(2381438, 4) + set(4028112, 8)
        + mov(1, 0) + mov(7, 0x5001c) + " f0 ff f4";
    String out = Program.run(code);
    assertTrue(out, out.startsWith(String.format("stop=%08x", 0x10000 + code.length() / 3 - 1)));
    assertEquals(Float.floatToRawIntBits(3f), RUN.readInt(4027980));
    assertArrayEquals(new int[] {0x10000000, 0x83, 0x30000, 319, 0},
        new int[] {RUN.readInt(0x50000), RUN.memory[0x50004] & 0xff, RUN.readInt(0x50008),
            RUN.readInt(0x5000c), RUN.readInt(0x50010)});
    assertArrayEquals(new byte[] {(byte) 0xa0, (byte) 0xa5, (byte) 0xa2, (byte) 0xa7,
        (byte) 0xb1, (byte) 0xb2, (byte) 0xb3, 0, (byte) 0xc0, (byte) 0xc0, (byte) 0xc0,
        (byte) 0xc0, (byte) 0xc1, (byte) 0xc0, (byte) 0xc0, (byte) 0xc1},
        Arrays.copyOfRange(RUN.memory, 0x50014, 0x50024));
    // -1 keeps its positions in the state block
    assertArrayEquals(new int[] {0x200, 0x20000, 2, 0x200}, new int[] {RUN.readInt(3011920),
        RUN.readInt(3011924), RUN.readInt(3011928), RUN.readInt(3011932)});
  }

  @Test
  public void callerResumesPastAHandledInstruction() throws Exception {
    // mov eax,1; cmp eax,2; cpuid (not handled); inc eax; hlt
    String out = Program.run("b8 01 00 00 00 83 f8 02 0f a2 40 f4");
    assertTrue(out, out.startsWith("stop=00010008"));
    assertEquals(0x10008, RUN.readInt(6760) & 0xffffff);
    // The caller handled the two bytes of cpuid: the run resumes after it, with EAX and the
    // carry kept, and clears 2072.
    RUN.memory[2072] = 2;
    Unpacker.unpack();
    assertEquals(0x1000b, RUN.table[3]);
    assertEquals(2, Program.reg(0));
    assertEquals(1, RUN.memory[6764]);
    assertEquals(0, RUN.memory[2072]);
    // Either guard byte makes unpack return at once.
    for (int guard : new int[] {6774, 6798}) {
      RUN.memory[guard] = 1;
      RUN.memory[2072] = 1;
      Unpacker.unpack();
      assertEquals(0x1000b, RUN.table[3]);
      assertEquals(1, RUN.memory[2072]);
      RUN.memory[guard] = 0;
    }
  }
}
