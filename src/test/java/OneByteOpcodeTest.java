import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class OneByteOpcodeTest {
  /** Comparisons that give every combination of carry, zero, sign and overflow. */
  static final int[][] PAIRS = {{0, 0}, {1, 2}, {2, 1}, {Integer.MIN_VALUE, 1},
      {Integer.MAX_VALUE, -1}, {-1, 1}, {1, -1}};

  @Test
  public void aluSetsResultsAndFlags() throws Exception {
    // mov eax,1ff; mov ebx,ff01; add al,bl: only the low bytes count, 0xff + 1 carries.
    String out = Program.run("b8 ff 01 00 00 bb 01 ff 00 00 00 d8 f4");
    assertEquals(0x100, Program.reg(0));
    assertTrue(out, out.endsWith("flags=0041 CF ZF\n"));
    // mov eax,7; mov ecx,9; sub eax,ecx; or eax,ecx; and eax,f0; xor eax,ff; test ecx,ecx;
    // cmp eax,10
    out = Program.run("b8 07 00 00 00 b9 09 00 00 00 29 c8 0b c1 25 f0 00 00 00"
        + " 35 ff 00 00 00 85 c9 3d 10 00 00 00 f4");
    assertEquals(0x0f, Program.reg(0));
    assertTrue(out, out.endsWith("flags=0081 CF SF\n"));
    // mov eax,5; mov ebx,7; cmp eax,ebx; adc eax,ebx; sbb ecx,ebx; adc al,0 (register forms,
    // which add or subtract the carry and leave the flags)
    Program.run("b8 05 00 00 00 bb 07 00 00 00 39 d8 11 d8 19 d9 14 00 f4");
    assertEquals(14, Program.reg(0));
    assertEquals(-8, Program.reg(1));
  }

  @Test
  public void movesCopyRegistersMemoryAndAddresses() throws Exception {
    // mov ah,12; mov bl,ah; lea ecx,[eax+ebx*2+8]; mov [20000],eax; mov dword [20004],-16;
    // mov edi,[20004]; xchg esi,eax; mov eax,[20000]; xchg edi,eax; cdq
    Program.run("b4 12 88 e3 8d 4c 58 08 a3 00 00 02 00 c7 05 04 00 02 00 f0 ff ff ff"
        + " 8b 3d 04 00 02 00 96 a1 00 00 02 00 97 99 f4");
    assertArrayEquals(new int[] {-16, 0x122c, -1, 0x12, 0x3ffff0, 0, 0x1200, 0x1200},
        new int[] {Program.reg(0), Program.reg(1), Program.reg(2), Program.reg(3),
            Program.reg(4), Program.reg(5), Program.reg(6), Program.reg(7)});
  }

  @Test
  public void jumpsAndLoop() throws Exception {
    // mov ecx,5; xor eax,eax; add eax,ecx; loop -4; jmp +1; hlt; jmp near +1; hlt;
    // cmp eax,f; je +1; hlt; jne +1; inc ebx; hlt
    String out = Program.run("b9 05 00 00 00 31 c0 01 c8 e2 fc eb 01 f4 e9 01 00 00 00 f4"
        + " 3d 0f 00 00 00 74 01 f4 75 01 43 f4");
    assertTrue(out, out.startsWith("stop=0001001f\nEAX=0000000f ECX=00000000 EDX=00000000"
        + " EBX=00000001"));
  }

  /** Runs cmp a,b before each short conditional jump; a jump not taken sets its bit in ESI. */
  @Test
  public void conditionalJumpsFollowTheComparison() throws Exception {
    for (int[] pair : PAIRS) {
      int a = pair[0];
      int b = pair[1];
      boolean[] even = conditions(a, b);
      StringBuilder code = new StringBuilder(
          String.format("b8 %s bb %s", Program.le(a), Program.le(b)));
      int expected = 0;
      for (int c = 0; c < 16; c++) {
        if (c >> 1 != 5) {
          // cmp eax,ebx; mov ecx,1<<c; jcc +2; or esi,ecx
          code.append(
              String.format(" 39 d8 b9 %s %x 02 09 ce", Program.le(1 << c), 0x70 + c));
          expected |= even[c >> 1] == ((c & 1) == 0) ? 0 : 1 << c;
        }
      }
      Program.run(code + " f4");
      assertEquals(Arrays.toString(pair), expected, Program.reg(6));
    }
  }

  @Test
  public void stackCallsAndReturns() throws Exception {
    // push 11223344; push -2; pop ebx; pop edx; push 5; call +1; hlt;
    // mov eax,[esp+4]; ret 4
    String out = Program.run("68 44 33 22 11 6a fe 5b 5a 6a 05 e8 01 00 00 00 f4"
        + " 8b 44 24 04 c2 04 00");
    assertTrue(out, out.startsWith("stop=00010010\nEAX=00000005 ECX=00000000 EDX=11223344"
        + " EBX=fffffffe ESP=003ffff0"));
  }

  @Test
  public void stringOperationsRunOnceOrRepeated() throws Exception {
    // mov esi,10000; mov edi,20000; mov ecx,3; rep movsd; movsb; mov eax,41424344; mov ecx,2;
    // rep stosw; stosb; mov esi,10000; lodsd; lodsb
    String code = "be 00 00 01 00 bf 00 00 02 00 b9 03 00 00 00 f3 a5 a4 b8 44 43 42 41"
        + " b9 02 00 00 00 66 f3 ab aa be 00 00 01 00 ad ac f4";
    Program.run(code);
    byte[] expected = new byte[18];
    System.arraycopy(RUN.memory, 0x10000, expected, 0, 13);
    System.arraycopy(new byte[] {0x44, 0x43, 0x44, 0x43, 0x44}, 0, expected, 13, 5);
    assertArrayEquals(expected, Arrays.copyOfRange(RUN.memory, 0x20000, 0x20012));
    // lodsd reads be 00 00 01, lodsb the 00 after it
    assertEquals(0x01000000, Program.reg(0));
    assertEquals(0, Program.reg(1));
    assertEquals(0x10005, Program.reg(6));
    assertEquals(0x20012, Program.reg(7));
  }

  @Test
  public void prefixesAndUnhandledOpcodes() throws Exception {
    // mov eax,-1; mov ax,1234; add ax,ffff; mov [20000],ax; inc ax; then 66 f4 is not handled
    String out = Program.run("b8 ff ff ff ff 66 b8 34 12 66 05 ff ff 66 a3 00 00 02 00 66 40"
        + " 66 f4");
    assertTrue(out, out.startsWith("stop=00010015\nEAX=ffff1234"));
    assertEquals(0x1233, RUN.readInt(0x20000));
  }

  /** After cmp a,b: O, B, E, BE, S, P (not kept), L and LE, the conditions of 70, 72 ... 7E. */
  static boolean[] conditions(int a, int b) {
    return new boolean[] {((a ^ b) & (a ^ (a - b))) < 0, Integer.compareUnsigned(a, b) < 0,
        a == b, Integer.compareUnsigned(a, b) <= 0, a - b < 0, false, a < b, a <= b};
  }
}
