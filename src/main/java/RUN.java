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
  static byte[] memory = new byte[1 << 22];
  /**
   * The decode table. Entry 3 is the saved instruction address; 640 plus a signed opcode gives the
   * one-byte opcodes, 768 to 895 the group members and 1024 plus a signed byte the opcodes after
   * byte 15.
   */
  static int[] table = new int[1152];

  static {
    // Java leaves every entry 0, which decodes as a string store. Operation 15 without a ModRM
    // bit exits as an unhandled operation instead.
    java.util.Arrays.fill(table, 15 << 8);
    // An entry holds the info bits in its low byte (1 ModRM, 2 byte operands, 4 immediate,
    // 8 reverse direction, 0x20 sign-extended byte, 0x80 compare only or signed), the operation in
    // bits 8-15 and a register slot or a group base in its high half. A group's members sit at
    // base + 8 * (ModRM bits 3-5): 80 768, 81 769, 83 770, C6 771, F6 772, F7 773, FE 774,
    // FF 775, C0 832, C1 833, D2 834, D3 835.

    // ALU row n (opcodes 8n to 8n + 5, group member /n): ADD, OR, AND, SUB, XOR and CMP, as
    // r/m,r and r,r/m, AL and EAX with an immediate, and in the groups 80, 81 and 83. Byte
    // operands load sign-extended, which the byte flags need.
    // ADC 11, SBB 19 and 14 keep the exit entry: its operation 15 path handles them by opcode.
    int[] alu = {5 << 8, 7 << 8, 0, 0, 4 << 8, 1 << 8, 8 << 8, 1 << 8 | 0x80};
    for (int n = 0; n < 8; n++) {
      int op = alu[n];
      if (op != 0) {
        table[640 + 8 * n] = op | 0x2b;
        table[641 + 8 * n] = op | 9;
        table[642 + 8 * n] = op | 0x23;
        table[643 + 8 * n] = op | 1;
        table[644 + 8 * n] = 6768 << 16 | op | 0x26;
        table[645 + 8 * n] = 6768 << 16 | op | 4;
        table[768 + 8 * n] = op | 0x26;
        table[769 + 8 * n] = op | 4;
        table[770 + 8 * n] = op | 0x24;
      }
    }
    table[640 + (byte) 0x80] = 768 << 16 | 1;
    table[640 + (byte) 0x81] = 769 << 16 | 1;
    table[640 + (byte) 0x83] = 770 << 16 | 1;
    // TEST r/m,r and AL or EAX with an immediate: AND, flags only.
    table[640 + (byte) 0x84] = 4 << 8 | 0xa3;
    table[640 + (byte) 0x85] = 4 << 8 | 0x81;
    table[640 + (byte) 0xa8] = 6768 << 16 | 4 << 8 | 0xa6;
    table[640 + (byte) 0xa9] = 6768 << 16 | 4 << 8 | 0x84;

    // One register each: INC 40, DEC 48, PUSH 50, POP 58, MOV r8,imm8 B0 (AL CL DL BL AH CH DH BH)
    // and MOV r32,imm32 B8.
    for (int r = 0; r < 8; r++) {
      int slot = 6768 + 8 * r;
      table[640 + 0x40 + r] = slot << 16 | 11 << 8;
      table[640 + 0x48 + r] = slot << 16 | 9 << 8;
      table[640 + 0x50 + r] = slot << 16 | 19 << 8;
      table[640 + 0x58 + r] = slot << 16 | 20 << 8;
      table[640 + (byte) (0xb0 + r)] = (6768 + 8 * (r & 3) + (r >> 2)) << 16 | 0x26;
      table[640 + (byte) (0xb8 + r)] = slot << 16 | 4;
    }

    // Moves: MOV 88-8B, LEA 8D, MOV r/m,imm C7 and C6 (a group, for the byte register form),
    // and the moffs moves A0-A3 (operation 14). XCHG 91-97, CWDE 98 and CDQ 99 keep the exit
    // entry, whose operation 15 path handles them by opcode.
    table[640 + (byte) 0x88] = 0x2b;
    table[640 + (byte) 0x89] = 9;
    table[640 + (byte) 0x8a] = 0x23;
    table[640 + (byte) 0x8b] = 1;
    table[640 + (byte) 0x8d] = 25;
    table[640 + (byte) 0xc7] = 5;
    table[640 + (byte) 0xc6] = 771 << 16 | 1;
    table[771] = 0x26;
    table[640 + (byte) 0xa0] = table[640 + (byte) 0xa2] = 6768 << 16 | 14 << 8 | 6;
    table[640 + (byte) 0xa1] = table[640 + (byte) 0xa3] = 6768 << 16 | 14 << 8 | 4;

    // Conditional jumps, short 70-7F and near 0F 80-8F. The even opcode jumps when
    // (flags - ((byte) flags & entry) & entry >>> 16) != 0, the odd one when it is 0. O, B, E, BE
    // and S test flag bits; L subtracts 2048 when the sign is set, which leaves bit 11 set just
    // when the sign and overflow differ, and LE adds the zero bit. P and NP stay exits.
    int[] jcc = {0x8800 << 16, 0x8001 << 16, 0x8040 << 16, 0x8041 << 16, 0x8080 << 16, 15 << 8,
        0x8800 << 16 | 0x800, 0x8840 << 16 | 0x800};
    for (int n = 0; n < 16; n++) {
      table[640 + 0x70 + n] = table[1024 + (byte) (0x80 + n)] = jcc[n >> 1];
      // SETcc 0F 90-9F reads the near jump's entry.
      if (n >> 1 != 5) {
        table[1024 + (byte) (0x90 + n)] = 22 << 8 | 0x23;
      }
    }
    // JMP EB and E9 (operation 14); LOOP E2 keeps the exit entry, handled by opcode.
    table[640 + (byte) 0xeb] = 14 << 8 | 0x24;
    table[640 + (byte) 0xe9] = 14 << 8 | 4;

    // Stack and calls: PUSH imm 68 and 6A, CALL E8, RET C3 and RET n C2.
    table[640 + 0x68] = 18 << 8 | 4;
    table[640 + 0x6a] = 18 << 8 | 0x24;
    table[640 + (byte) 0xe8] = 21 << 8 | 0x84;
    table[640 + (byte) 0xc3] = 21 << 8;
    table[640 + (byte) 0xc2] = 21 << 8 | 4;

    // String operations: MOVS A4/A5, STOS AA/AB and LODS AC/AD, once or repeated after F3/F2.
    table[640 + (byte) 0xa4] = table[640 + (byte) 0xa5] = 16;
    table[640 + (byte) 0xaa] = table[640 + (byte) 0xab] = 0;
    table[640 + (byte) 0xac] = table[640 + (byte) 0xad] = 8;

    // F7 (base 773) and F6 (772): TEST with an immediate, NOT and NEG on the ModRM operand
    // (operation 13 with 0x40, reversed); F7 also MUL, IMUL, DIV and IDIV with EAX and EDX.
    table[773] = table[781] = 4 << 8 | 0x84;
    table[772] = table[780] = 4 << 8 | 0xa6;
    table[789] = 6768 << 16 | 13 << 8 | 0xc8;
    table[788] = 6768 << 16 | 13 << 8 | 0xca;
    table[797] = 6768 << 16 | 13 << 8 | 0x48;
    table[796] = 6768 << 16 | 13 << 8 | 0x4a;
    table[805] = table[813] = 6768 << 16 | 13 << 8 | 0x40;
    table[821] = table[829] = 6768 << 16 | 13 << 8;
    table[640 + (byte) 0xf6] = 772 << 16 | 1;
    table[640 + (byte) 0xf7] = 773 << 16 | 1;

    // Shifts (operation 12): SHL /4, SHR /5 and SAR /7 (0x80) by an immediate, C1 (base 833) and
    // C0 (832), or by CL, D3 (835) and D2 (834), which load the count from ECX's slot.
    int[] shifts = {0xc0, 0xc1, 0xd2, 0xd3};
    for (int n = 0; n < 4; n++) {
      int entry = 12 << 8 | 0x20 | (~n & 1) << 1 | (n < 2 ? 4 : 6776 << 16 | 8);
      table[864 + n] = table[872 + n] = entry;
      table[888 + n] = entry | 0x80;
      table[640 + (byte) shifts[n]] = (832 + n) << 16 | 1;
    }

    // FF (base 775): INC, DEC, CALL, JMP and PUSH r/m; FE (774): INC and DEC on bytes.
    table[775] = 11 << 8 | 8;
    table[783] = 9 << 8 | 8;
    table[774] = 11 << 8 | 0xa;
    table[782] = 9 << 8 | 0xa;
    table[791] = 21 << 8 | 0x80;
    table[807] = 14 << 8;
    table[823] = 18 << 8;
    table[640 + (byte) 0xfe] = 774 << 16 | 1;
    table[640 + (byte) 0xff] = 775 << 16 | 1;

    // After 0F: MOVZX B6/B7 (0x80, mask 65535 >> (entry >> 2)) and MOVSX BE/BF (operation 23),
    // IMUL r,r/m AF (3537) with IMUL r,r/m,imm 69 and 6B below it. SHLD A4/A5, SHRD AC/AD and
    // BSR BD keep the exit entry, whose operation 15 path handles them by opcode.
    table[1024 + (byte) 0xb6] = 23 << 8 | 0xa3;
    table[1024 + (byte) 0xb7] = 23 << 8 | 0x81;
    table[1024 + (byte) 0xbe] = 23 << 8 | 0x23;
    table[1024 + (byte) 0xbf] = 23 << 8 | 1;
    table[1024 + (byte) 0xaf] = 3537;
    table[640 + 0x69] = 13 << 8 | 0x45;
    table[640 + 0x6b] = 13 << 8 | 0x65;
    // 0F 11, 14, 19 and E2 would meet the opcode 17, 20, 25 and LOOP paths, so they take a group
    // (base 836) whose members exit; reversed, they read no memory operand.
    for (int n = 836; n < 896; n += 8) {
      table[n] = 15 << 8 | 8;
    }
    table[1024 + 0x11] = table[1024 + 0x14] = table[1024 + 0x19] = table[1024 + (byte) 0xe2] =
        836 << 16 | 1;

    // Prefixes: 0F second table, 66 16-bit operands, F3 and F2 repeat, F0 built-in routines.
    table[640 + 0x0f] = table[640 + 0x66] = table[640 + (byte) 0xf3] = table[640 + (byte) 0xf2] =
        640;
    table[640 + (byte) 0xf0] = 640;
  }

  /** Reads the little-endian int at a. */
  static int readInt(int a) {
    return memory[a] & 0xff | (memory[a + 1] & 0xff) << 8 | (memory[a + 2] & 0xff) << 16
        | memory[a + 3] << 24;
  }

  /** Writes v as a little-endian int at a. */
  static void writeInt(int a, int v) {
    memory[a] = (byte) v;
    memory[a + 1] = (byte) (v >> 8);
    memory[a + 2] = (byte) (v >> 16);
    memory[a + 3] = (byte) (v >> 24);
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
    System.arraycopy(code, 0, memory, 0x10000, code.length);
    table[3] = 0x10000;
    writeInt(6800, memory.length - 16);
    Unpacker.unpack();

    System.out.printf("stop=%08x%n", table[3]);
    String[] names = {"EAX", "ECX", "EDX", "EBX", "ESP", "EBP", "ESI", "EDI"};
    StringBuilder line = new StringBuilder();
    for (int n = 0; n < 8; n++) {
      line.append(n == 0 ? "" : " ")
          .append(String.format("%s=%08x", names[n], readInt(6768 + 8 * n)));
    }
    System.out.println(line);
    int flags = memory[6764] & 0xff | (memory[6765] & 0xff) << 8;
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
