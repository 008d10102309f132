import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class GroupAndTwoByteOpcodeTest {
  @Test
  public void aluGroupsWithImmediates() throws Exception {
    // mov eax,100; add eax,-3; sub eax,100h; and ah,f; cmp al,61
    String out = Program.run("b8 64 00 00 00 83 c0 fd 81 e8 00 01 00 00 80 e4 0f 80 f8 61 f4");
    assertEquals(0xffff0f61, Program.reg(0));
    assertTrue(out, out.endsWith("flags=0040 ZF\n"));
    // adc eax,1 has no path
    assertTrue(Program.run("83 d0 01").startsWith("stop=00010000"));
  }

  @Test
  public void multiplyDivideNotNegAndTest() throws Exception {
    // mov eax,7; mov ecx,3; mul ecx; mov esi,-5; imul esi; idiv ecx; mov edi,eax;
    // mov eax,100; cdq; div ecx; not ecx; neg esi; not al; test dl,2
    String out = Program.run("b8 07 00 00 00 b9 03 00 00 00 f7 e1 be fb ff ff ff f7 ee f7 f9"
        + " 89 c7 b8 64 00 00 00 99 f7 f1 f7 d1 f7 de f6 d0 f6 c2 02 f4");
    assertTrue(out, out.startsWith("stop=00010028\nEAX=000000de ECX=fffffffc EDX=00000001"
        + " EBX=00000000 ESP=003ffff0 EBP=00000000 ESI=00000005 EDI=ffffffdd\nflags=0040 ZF"));
    // mov ax,300; mov cx,200; mul cx; mov esi,eax; mov dx,1; mov ax,0; div cx
    Program.run("66 b8 2c 01 66 b9 c8 00 66 f7 e1 89 c6 66 ba 01 00 66 b8 00 00 66 f7 f1 f4");
    assertEquals(0xea60, Program.reg(6));
    assertEquals(327, Program.reg(0));
    assertEquals(136, Program.reg(2));
  }

  @Test
  public void divisionByZeroStopsAtTheDivide() throws Exception {
    // mov eax,5; mov edx,7; xor ecx,ecx; div ecx
    String out = Program.run("b8 05 00 00 00 ba 07 00 00 00 31 c9 f7 f1 f4");
    assertTrue(out, out.startsWith("stop=0001000c\nEAX=00000005 ECX=00000000 EDX=00000007"));
  }

  @Test
  public void shiftsByImmediateAndByCl() throws Exception {
    // mov eax,80000001; shl eax,2; mov dl,f0; sar dl,4; mov esi,-16; mov cl,2; sar esi,cl;
    // shr esi,cl; shl dl,cl
    String out = Program.run("b8 01 00 00 80 c1 e0 02 b2 f0 c0 fa 04 be f0 ff ff ff b1 02"
        + " d3 fe d3 ee d2 e2 f4");
    assertEquals(4, Program.reg(0));
    assertEquals(0xfc, Program.reg(2));
    assertEquals(0x3fffffff, Program.reg(6));
    assertTrue(out, out.endsWith("flags=0081 CF SF\n"));
  }

  @Test
  public void incDecCallJumpAndPushThroughModrm() throws Exception {
    // inc dword [20000]; dec byte [20004]; inc dh; push dword [20000]; pop edi;
    // mov eax,1001d; call eax; hlt; pop ebx; jmp ebx
    String out = Program.run("ff 05 00 00 02 00 fe 0d 04 00 02 00 fe c6 ff 35 00 00 02 00 5f"
        + " b8 1d 00 01 00 ff d0 f4 5b ff e3");
    assertTrue(out, out.startsWith("stop=0001001c\nEAX=0001001d ECX=00000000 EDX=00000100"
        + " EBX=0001001c ESP=003ffff0 EBP=00000000 ESI=00000000 EDI=00000001"));
    assertEquals(-1, RUN.memory[0x20004]);
  }

  /** Runs cmp a,b and then SETcc of each condition into 20000 + c. */
  @Test
  public void setccStoresEachCondition() throws Exception {
    for (int[] pair : OneByteOpcodeTest.PAIRS) {
      boolean[] even = OneByteOpcodeTest.conditions(pair[0], pair[1]);
      StringBuilder code = new StringBuilder("b8 " + Program.le(pair[0]) + " bb "
          + Program.le(pair[1]) + " 39 d8");
      byte[] expected = new byte[16];
      for (int c = 0; c < 16; c++) {
        if (c >> 1 != 5) {
          code.append(String.format(" 0f %x 05 %02x 00 02 00", 0x90 + c, c));
          expected[c] = (byte) (even[c >> 1] == ((c & 1) == 0) ? 1 : 0);
        }
      }
      Program.run(code + " f4");
      assertArrayEquals(Arrays.toString(pair), expected,
          Arrays.copyOfRange(RUN.memory, 0x20000, 0x20010));
    }
  }

  @Test
  public void nearJumpsAndSetccToRegisters() throws Exception {
    // mov eax,18; cmp eax,1; seta al; setl ah; je near +0; jbe near +1; jg near +1; hlt; hlt
    String out = Program.run("b8 18 00 00 00 83 f8 01 0f 97 c0 0f 9c c4 0f 84 00 00 00 00"
        + " 0f 86 01 00 00 00 0f 8f 01 00 00 00 f4 f4");
    assertTrue(out, out.startsWith("stop=00010021\nEAX=00000001"));
  }

  @Test
  public void zeroAndSignExtendingMoves() throws Exception {
    // mov eax,1234f680; movzx ebx,al; movsx ecx,ah; movzx edx,ax; movsx esi,ax; movzx edi,ah
    Program.run("b8 80 f6 34 12 0f b6 d8 0f be cc 0f b7 d0 0f bf f0 0f b6 fc f4");
    assertArrayEquals(new int[] {0x80, 0xfffffff6, 0xf680, 0xfffff680, 0xf6},
        new int[] {Program.reg(3), Program.reg(1), Program.reg(2), Program.reg(6),
            Program.reg(7)});
  }

  @Test
  public void threeFormsOfImul() throws Exception {
    // mov ebx,80; mov edi,f6; imul edi,ebx; imul ebp,ebx,-3; imul ebp,ebp,1000
    Program.run("bb 80 00 00 00 bf f6 00 00 00 0f af fb 6b eb fd 69 ed e8 03 00 00 f4");
    assertEquals(0x7b00, Program.reg(7));
    assertEquals(-384000, Program.reg(5));
  }

  @Test
  public void doubleShiftsAndBitScan() throws Exception {
    // mov eax,1; mov edx,80000000; mov cl,16; shld eax,edx,4; shrd edx,eax,cl; bsr ecx,edx
    Program.run("b8 01 00 00 00 ba 00 00 00 80 b1 16 0f a4 d0 04 0f ad c2 0f bd ca f4");
    assertEquals(0x18, Program.reg(0));
    assertEquals(0x6200, Program.reg(2));
    // bsr writes the bit index into the low byte alone
    assertEquals(14, Program.reg(1));
  }

  @Test
  public void secondTableOpcodesWithoutAPathStop() throws Exception {
    // 0f 11 would otherwise meet the opcode 17 path, 0f e2 the LOOP path
    assertTrue(Program.run("0f 11 c0").startsWith("stop=00010000"));
    assertTrue(Program.run("0f e2 05 00 00 01 00").startsWith("stop=00010000"));
  }
}
