/**
 * Interprets x86-style machine code stored in the byte array RUN.memory, whose fixed addresses also
 * hold the eight register slots, the flags and the stack pointer. The outer loop fetches an opcode
 * and its next byte, looks the opcode up in the int table RUN.table, and handles short conditional
 * jumps at once. For everything else, the inner loop decodes ModRM, SIB, prefix and immediate
 * operands through nested labeled blocks, then runs the operation chosen by bits of the table
 * entry. Results leave through shared blocks that write 1, 2 or 4 bytes and add the zero and sign
 * flag values. The method loops until it meets an operation it does not handle or a zero 32-bit
 * divisor. It then saves the instruction's start and the flags, so the next call begins at that
 * instruction.
 */
class Unpacker {
  /**
   * Takes no arguments: all input and output pass through RUN.memory, RUN.table, RUN.readInt and
   * RUN.writeInt.
   */
  public static final void unpack () {
    byte[] mem = RUN.memory;
    int val;
    // If either byte is nonzero, the method returns before touching any state; or-ing the two
    // bytes tests both with one comparison.
    if ((val = mem[6774] | mem[6798]) != 0)
      return;

    int address;
    int flags;
    int[] tbl;
    int dst, op2, arg, opc, info;
    // tbl[3] holds the saved instruction address. Entries at 0x280 plus a signed opcode (512 to
    // 767) describe one-byte opcodes. Entries at 1024 plus a byte serve the second table used
    // after byte 15.
    tbl = RUN.table;
    // The start address is the saved one plus the signed byte at 2072; the exit path clears that
    // byte again.
    address = tbl[3] + mem[2072];
    // The high byte is not masked, so it is sign-extended. Bit 0 holds the unsigned carry or
    // borrow computed by the add and subtract paths. Results add 64 for zero, 128 for negative and
    // 2056 for signed overflow.
    flags = ((mem[6764] & 0xff) | (mem[6765] << 8));
    // op2 starts at 120, so the first string instruction sees op2 + 13 = 133, which is above zero,
    // and runs once. The prefix path can set op2 to a prefix byte that makes the sum zero or less.
    op2 = opc = 120;

    do {
      // dst keeps the address of the instruction's first byte. The exit path saves it, and the
      // three-operand multiply reuses it as a destination.
      dst = address;
      opc = mem[address];
      // Every instruction is taken as at least two bytes long. Paths that do not use the second
      // byte as an operand step address back by one.
      address += 2;
      arg = mem[address - 1];
      // 1 for 32-bit operands, -1 after an operand-size prefix
      int width = 1;

      // Only short conditional jumps have a negative entry. The entry's low byte and its high 16
      // bits then feed the flag test.
      if ((info = tbl[0x280 + opc]) < 0)
      {
        // conditional short jump
        if (((opc << -1) -
            (flags - ((byte) flags & info) & info >>> 16)) < 0)
          address += arg;
        // This continue belongs to the outer loop, so the next instruction is fetched.
        continue;
      }

      // The inner loop runs once per instruction. Only the prefix path loops back, so the
      // following byte is decoded with width and op2 kept.
      do {
        int target;
        storeValue: {
          storeArg: {
            operandsReady: {
              fetchImmediate: {
                // Bit 0 of info marks arg as a ModRM byte. val starts as the slot named by its low
                // three bits and target as the slot named by bits 3-5. Slots are 8 bytes apart
                // from 6768, so field value 2 gives 6784.
                if ((info & 1) != 0) {
                  // ModRM operand
                  val = (arg << 3 & 0x38) + 6768;
                  loadSource: {
                    if (info > 65535) {
                      // For entries above 65535, ModRM bits 3-5 together with the entry's high
                      // half index a second entry, which replaces info. Its high half gives the
                      // destination slot, and opc becomes the index so the later paths can tell
                      // group members apart.
                      target = (info = tbl[opc = arg & 0x38 | info >>> 16]) >> 16;
                      // arg is a signed byte, so arg >> 6 is -1 only when both top bits are set.
                      // For example, 0xC3 is -61, and -61 >> 6 is -1: the register form.
                      if (arg >> 6 == -1) {
                        // With info bit 1 the operands are single bytes. rm values 4 to 7 land at
                        // 6800 to 6824 and move down by 31, to 6769 to 6793: the second byte of
                        // slots 0 to 3.
                        if ((info & 2) != 0 && val >= 6800) {
                          val -= 31;
                        }
                        // Bit 2 of info means an 8-bit immediate follows. The register becomes the
                        // destination, and dst keeps the entry's slot for the multiply path.
                        if ((info & 4) != 0) {
                          arg = mem[address++];
                          dst = target;
                          target = val;
                          break fetchImmediate;
                        }
                        break loadSource;
                      }
                    } else {
                      target = (arg & 0x38) + 6768;
                      if ((info & 2) == 0) {
                        if (arg >> 6 == -1) {
                          if ((info & 4) != 0) {
                            arg = mem[address++];
                            dst = target;
                            target = val;
                            break fetchImmediate;
                          }
                          break loadSource;
                        }
                      } else {
                        if (target >= 6800) {
                          target -= 31;
                        }
                        if (arg >> 6 == -1) {
                          if (val >= 6800) {
                            val -= 31;
                          }
                          break loadSource;
                        }
                      }
                    }
                    addressDone: {
                      addDisplacement: {
                        // A memory operand with rm value 4 (slot 6800) is followed by a SIB byte.
                        // Any other rm names a base register.
                        if (val != 6800) {
                          // arg & ~0x38 equals 5 only when the top bits are 00 and rm is 5. That
                          // form uses a bare 32-bit address with no base register.
                          if ((arg & ~0x38) == 5) {
                            // The four bytes are assembled little-endian, and only the top byte
                            // keeps its sign, which gives the full 32-bit value.
                            val = mem[address] & 0xff | (mem[address + 1] & 0xff) << 8
                                | (mem[address + 2] & 0xff) << 16 | mem[address + 3] << 24;
                            address += 4;
                            break addressDone;
                          }
                          val = mem[val] & 0xff | (mem[val + 1] & 0xff) << 8
                              | (mem[val + 2] & 0xff) << 16 | mem[val + 3] << 24;
                          // A non-negative arg means top bits 00 or 01. With 01 (arg 64 to 127) a
                          // signed byte displacement is added. A negative arg (top bits 10) falls
                          // through to the 32-bit displacement.
                          if (arg >= 0) {
                            if (arg >= 64) {
                              val += mem[address++];
                            }
                            break addressDone;
                          }
                        } else {
                          // SIB byte
                          int index;
                          // SIB bits 3-5 pick the index slot, and the value 4 (slot 6800) means no
                          // index. The index is shifted left by the top two SIB bits, so bits 10
                          // multiply it by 4.
                          if (6800 != (index = ((op2 = mem[address++]) & 0x38) + 6768)) {
                            val = (mem[index] & 0xff | (mem[index + 1] & 0xff) << 8
                                | (mem[index + 2] & 0xff) << 16 | mem[index + 3] << 24)
                                << (op2 >> 6 & 3);
                            // Base field 5 with ModRM top bits 00 skips the base register and goes
                            // straight to the 32-bit displacement.
                            if ((op2 & 7) == 5 && arg >> 6 == 0) {
                              break addDisplacement;
                            }
                          } else {
                            val = 0;
                          }
                          int base;
                          val += mem[base = (op2 << 3 & 0x38) + 6768] & 0xff
                              | (mem[base + 1] & 0xff) << 8 | (mem[base + 2] & 0xff) << 16
                              | mem[base + 3] << 24;
                          if (arg >= 64) {
                            val += mem[address++];
                            break addressDone;
                          }
                          if (arg >= 0) {
                            break addressDone;
                          }
                        }
                      }
                      val += mem[address] & 0xff | (mem[address + 1] & 0xff) << 8 | (mem[address + 2] & 0xff) << 16
                          | mem[address + 3] << 24;
                      address += 4;
                    }
                    // Entry value 25 writes the computed address itself into the register slot and
                    // reads no memory.
                    if (info == 25) {
                      break storeValue;
                    }
                    // When an immediate follows a memory operand, the computed address becomes the
                    // destination and dst keeps the register slot.
                    if ((info & 4) != 0) {
                      arg = mem[address++];
                      dst = target;
                      target = val;
                      break fetchImmediate;
                    }
                  }
                  // Bit 3 of info reverses direction, so the ModRM operand is written and the
                  // register is read.
                  if ((info & 8) != 0) {
                    int swap = target;
                    target = val;
                    val = swap;
                  }
                  // Bit 5 of info loads one sign-extended byte. Otherwise four bytes are read, and
                  // the narrower stores later drop the excess.
                  arg = (info & 0x20) == 0
                      ? mem[val] & 0xff | (mem[val + 1] & 0xff) << 8 | (mem[val + 2] & 0xff) << 16
                      | mem[val + 3] << 24 : mem[val];
                  break operandsReady;
                }
                // Entry 640 marks bytes that only change how the byte after them is decoded.
                if (info == 640) {
                  // prefixes and two-byte opcodes
                  if (opc != 102) {
                    // Byte -16 runs a built-in routine chosen by the next byte, arg. Each branch
                    // sets result and slot, and the shared tail writes result there as four
                    // little-endian bytes.
                    if (opc == -16) {
                      // native fast paths
                      int slot;
                      int result;
                      if (arg > 0) {
                        // Sub-operation 1 converts the integer at 4027980 to its float bit pattern
                        // in place and skips the next 10 code bytes.
                        if (arg < 2) {
                          slot = 4027980;
                          result = Float.floatToRawIntBits(RUN.readInt(slot));
                          address += 10;
                        } else if (arg == 2) {
                          // Sub-operation 2 takes the float bits of the value at 4027980 and reads
                          // a table word at 3271424, indexed by mantissa bits 12-22. That word is
                          // shifted by the exponent and xored with the sign mask (0 or -1). The
                          // result goes to slot 0, and 48 code bytes are skipped.
                          result = (val = Float.floatToRawIntBits(RUN.readInt(4027980)))
                              >> -1
                              ^ RUN.readInt((val >> 10 & 0x1ffc) + 3271424) >>> (val >> 23) - 127;
                          slot = 6768;
                          address += 48;
                        } else {
                          if (arg < 4) {
                            // Sub-operation 3 shifts the byte at 6784 left by one, brings flag bit
                            // 0 into its low bit, and leaves address unchanged.
                            mem[6784] = (byte) (mem[6784] << 1 | flags & 1);
                            break;
                          }
                          if (arg == 4) {
                            slot = 6768;
                            // Sub-operation 4 multiplies slot 0 by the slot at 6768 plus the next
                            // code byte as a 64-bit product. It shifts right by the count in the
                            // fourth code byte and consumes four bytes.
                            long product = (long) RUN.readInt(slot) * RUN.readInt(slot + mem[address]);
                            address += 4;
                            result = (int) (product >>> mem[address - 1]);
                          } else {
                            slot = 6768;
                            // Higher sub-operations clamp (slot 0 >> 8) + slot 6784 to the range 0
                            // to limit - 1, where limit is the 16-bit value at 4037108. With limit
                            // 320, a sum of -3 gives 0 and a sum of 500 gives 319.
                            if ((result = (RUN.readInt(slot) >> 8) + RUN.readInt(6784)) < 0) {
                              result = 0;
                            }
                            address += 3;
                            if (result
                                >= (val = mem[4037108] & 0xff | mem[4037108 + 1] << 8)) {
                              result = val - 1;
                            }
                          }
                        }
                      } else {
                        // The sub-operations at zero and below share lookup, val and out. They
                        // reuse flags as a per-step increment.
                        int lookup = RUN.readInt(4);
                        val = RUN.readInt(6776);
                        int out = RUN.readInt(6824);
                        int params = 4027872;
                        flags = RUN.readInt(params);
                        // Sub-operation 0 writes RUN.readInt(6768) + 1 bytes downward from out,
                        // then goes on after its two bytes. Each map index joins the top mem[2] bits
                        // of posHigh, shifted up by mem[3], with the top mem[3] bits of posLow.
                        // The map byte or-ed with val then selects a byte from the colors table.
                        if (arg == 0) {
                          // Clearing val's low byte leaves room for the map byte to be or-ed in.
                          val &= ~0xff;
                          int stepLow = RUN.readInt(params + 4);
                          int count = RUN.readInt(6768) + 1;
                          int posLow = RUN.readInt(6784);
                          int posHigh = RUN.readInt(6816);
                          int colors = RUN.readInt(8);
                          int shiftHigh = -mem[2];
                          op2 = mem[3];
                          do {
                            mem[out] = mem[(mem[(posHigh >>> shiftHigh << op2 | posLow >>> -op2) + lookup] & 0xff
                                | val) + colors];
                            out--;
                            posLow -= stepLow;
                            posHigh -= flags;
                          } while (--count != 0);
                          break;
                        }
                        // Sub-operations -2 and below draw remaining bytes in groups of up to 8:
                        // 20 gives groups of 8, 8 and 4. Before each group, recip is recomputed
                        // from the float bits of depth through the same table as sub-operation 2.
                        // u and v then step linearly by delta times stepU and stepV.
                        if (arg != -1) {
                          int depth = RUN.readInt(params + 8);
                          op2 = RUN.readInt(2);
                          int dest = RUN.readInt(6768);
                          int span = 2384019;
                          int stride;
                          int cursor = dest - (stride = RUN.readInt(span));
                          int texture = RUN.readInt(span + 7);
                          int remaining = RUN.readInt(6784);
                          int stepU;
                          int recip;
                          int u = RUN.readInt(6816)
                              + (stepU = RUN.readInt(params - 108)) * ((recip = RUN.readInt(6792)) << 3);
                          int stepV;
                          int v = out + (stepV = RUN.readInt(params - 88)) * (recip << 3);
                          do {
                            int bits = Float.floatToRawIntBits(depth += flags);
                            int delta;
                            int deltaV = (delta = -recip + (recip = bits >> -1
                                ^ RUN.readInt((bits >> 10 & 0x1ffc) + 3271424)
                                >>> (bits >> 23) - 2)) * stepV;
                            int deltaU = delta * stepU;
                            int count = remaining;
                            if (remaining > 8) {
                              count = 8;
                            }
                            do {
                              // Each byte goes to cursor, which advances by stride. The texel
                              // index is u shifted by op2 >> 8 and masked by lookup, plus v >>>
                              // op2, plus texture. It is then mapped through the 24-bit base read
                              // at val, which moves down 4 bytes per pixel.
                              mem[cursor += stride] = mem[(mem[(u >>> (op2 >> 8) & lookup)
                                  + (v >>> op2) + texture] & 0xff) + ((char) (mem[val]
                                  & 0xff | mem[val + 1] << 8) | (mem[val + 2] & 0xff) << 16)];
                              u += deltaU;
                              v += deltaV;
                              val -= 4;
                            } while (--count != 0);
                            remaining -= 8;
                          } while (remaining > 0);
                          break;
                        }
                        int offset;
                        // Sub-operation -1 fills four bytes per step from positions posA and posB.
                        // Each position yields two indexes, through shift and through mask, and
                        // each index passes through its own lut before adding a table base. offset
                        // starts at minus the value at params + 240 + 4·val and grows by flags
                        // until it is no longer negative.
                        int end = out - (offset = -RUN.readInt((val << 2) + params + 240));
                        int state = 3011888;
                        int table0 = RUN.readInt(state);
                        op2 = RUN.readInt(state + 4);
                        int table2 = RUN.readInt(state + 8);
                        int table3 = RUN.readInt(state + 12);
                        int lut0 = RUN.readInt(state + 48);
                        int lut1 = RUN.readInt(state + 52);
                        int lut2 = RUN.readInt(state + 56);
                        int lut3 = RUN.readInt(state + 60);
                        int stepLowRaw;
                        byte rotate;
                        int stepLowBits;
                        // x << r | x >>> -r rotates x left by r. The rotated value's low 9 bits
                        // replace the low 9 bits of the step, and its upper bits feed the fraction
                        // and the byte carries.
                        int stepA = RUN.readInt(state + 16) & ~0x1ff | (stepLowBits = (stepLowRaw = RUN.readInt(state + 20))
                            << (rotate = mem[2381170]) | stepLowRaw >>> -rotate) & 0x1ff;
                        int stepHighRaw;
                        int stepHighBits;
                        int stepB = RUN.readInt(state + 24) & ~0x1ff
                            | (stepHighBits = (stepHighRaw = RUN.readInt(state + 28)) << rotate | stepHighRaw >>> -rotate) & 0x1ff;
                        int stepFraction = stepHighBits & ~0xffff;
                        int carryLow = stepLowBits << 8 >>> 24;
                        int carryHigh = stepLowBits >>> 24;
                        int config = 2381333;
                        byte shift = mem[config];
                        int mask = RUN.readInt(config + 5);
                        flags = RUN.readInt(config + 105);
                        int posLowRaw;
                        int posLowBits;
                        int posA = RUN.readInt(3011920) & ~0x1ff
                            | (posLowBits = (posLowRaw = RUN.readInt(3011924)) << rotate | posLowRaw >>> -rotate) & 0x1ff;
                        int posHighRaw;
                        int posHighBits;
                        int fraction = (posHighBits = (posHighRaw = RUN.readInt(3011932)) << rotate | posHighRaw >>> -rotate) & ~0xffff
                            | posLowBits >>> 16;
                        int posB = RUN.readInt(3011928) & ~0x1ff | posHighBits & 0x1ff;
                        do {
                          int index0;
                          mem[val = offset + end] = mem[((index0 = posA >>> shift) & ~0xff
                              | mem[index0 + lut0] & 0xff) + table0];
                          int index1;
                          mem[val + 1] = mem[((index1 = posA & mask) & ~0xff | mem[index1 + lut1] & 0xff)
                              + op2];
                          int index2;
                          mem[val + 2] = mem[((index2 = posB >>> shift) & ~0xff | mem[index2 + lut2] & 0xff)
                              + table2];
                          int index3;
                          mem[val + 3] = mem[((index3 = posB & mask) & ~0xff | mem[index3 + lut3] & 0xff)
                              + table3];
                          int sum;
                          // posB gains stepB plus the carry out of fraction + stepFraction. (a & b
                          // | (a | b) & ~sum) >>> 31 is that carry: for example, 0x80000000 +
                          // 0x80000000 gives sum 0 and carry 1.
                          posB += ((fraction & stepFraction | (fraction | stepFraction) & ~(sum = fraction + stepFraction)) >>> -1) + stepB;
                          int lowSum;
                          int highSum;
                          // posA gains stepA plus a carry built byte by byte from sum's low 16
                          // bits together with carryLow and carryHigh. The low half of fraction
                          // keeps the two byte sums for the next step.
                          posA += ((highSum = ((lowSum = (sum & 0xff) + carryLow) >> 8) + ((char) sum >> 8)
                              + carryHigh) >> 8) + stepA;
                          fraction = sum & ~0xffff | (char) (lowSum & 0xff | highSum << 8);
                        } while ((offset += flags) < 0);
                        // The advanced positions are stored back into the state block, and the
                        // tail writes result, the recombined posB and fraction, to 3011932.
                        RUN.writeInt(3011920, posA);
                        RUN.writeInt(3011924, ((char) fraction << shift - 16) + (posA << shift));
                        RUN.writeInt(3011928, posB);
                        result = posB << shift | fraction >>> -shift;
                        slot = 3011932;
                      }
                      mem[slot] = (byte) result;
                      mem[slot + 1] = (byte) (result >> 8);
                      mem[slot + 2] = (byte) (result >> 16);
                      mem[slot + 3] = (byte) (result >> 24);
                      break;
                    }
                    // op2 remembers the prefix byte for the string path. Byte 15 switches the next
                    // lookup to index 1024 plus the byte; other prefixes keep 640, which equals
                    // 0x280, the one-byte table.
                    op2 = opc;
                    if (opc == 15) {
                      info = 1024;
                    }
                  } else {
                    // Byte 102 keeps info at 640 and sets width to -1, so the following opcode
                    // works on 16-bit operands.
                    width = -1;
                  }
                  opc = arg;
                  info = tbl[arg + info];
                  arg = mem[address++];
                  if (info < 0) {
                    // conditional near jump
                    if ((opc << -1) - (flags - ((byte) flags & info) & info >>> 16) < 0) {
                      // The displacement is built from three bytes starting with arg, with the
                      // third sign-extended. It is added before the final += 3, which moves
                      // address past the remaining bytes.
                      address += (char) (arg & 0xff | mem[address] << 8) | mem[address + 1] << 16;
                    }
                    address += 3;
                    break;
                  }
                  // This continue reruns the inner loop with the new opc, info and arg, so any
                  // number of prefixes can stack.
                  continue;
                }
                // Without ModRM, the entry's high half names the destination slot directly.
                target = info >> 16;
                if ((info & 4) == 0) {
                  // Without an immediate the second byte is not an operand, so address steps back
                  // to it.
                  address--;
                  if (info <= 32) {
                    // string instructions
                    val = 6768;
                    arg = 1;
                    op2 += 13;
                    if (op2 <= 0 && (arg = (char) (mem[val + 8] & 0xff | mem[val + 9] << 8)
                        | mem[val + 10] << 16) == 0) {
                      break;
                    }
                    if (info != 8) {
                      // Except for entry 8, the destination pointer is the low 24 bits at 6824
                      // (6768 + 56). Entry 8 keeps 6768 itself as the destination.
                      val += 56;
                      val = (char) (mem[val] & 0xff | mem[val + 1] << 8) | (mem[val + 2] & 0xff) << 16;
                    }
                    if (info > 2) {
                      int source = (char) (mem[6816] & 0xff | mem[6817] << 8)
                          | (mem[6818] & 0xff) << 16;
                      if ((opc & 1) != 0) {
                        // Odd opcodes move units of width + 3 bytes: 4 normally, 2 after the
                        // 16-bit prefix.
                        arg *= width + 3;
                      }
                      do {
                        mem[val++] = mem[source++];
                      } while (--arg > 0);
                      mem[6816] = (byte) source;
                      mem[6817] = (byte) (source >> 8);
                      mem[6818] = (byte) (source >> 16);
                      // Opcodes above -85 stop here, so neither the destination pointer nor the
                      // count is written back.
                      if (opc > -85) {
                        break;
                      }
                    } else {
                      byte byte0 = mem[6768];
                      if (opc != -86) {
                        byte byte1 = mem[6769];
                        byte byte2 = mem[6770];
                        byte byte3 = mem[6771];
                        // Fills with bytes from slot 0: two byte pairs per unit for 32-bit
                        // operands and one pair for 16-bit. Opcode -86 stores single bytes
                        // instead.
                        do {
                          mem[val] = byte0;
                          val += 2;
                          mem[val - 1] = byte1;
                          if (width >= 0) {
                            mem[val] = byte2;
                            val += 2;
                            mem[val - 1] = byte3;
                          }
                        } while (--arg > 0);
                      } else {
                        do {
                          mem[val++] = byte0;
                        } while (--arg > 0);
                      }
                    }
                    mem[6824] = (byte) val;
                    mem[6825] = (byte) (val >> 8);
                    mem[6826] = (byte) (val >> 16);
                    // After a repeat, the count loop leaves arg at 0, and storeArg writes that 0
                    // over the slot at 6776.
                    if (op2 <= 0) {
                      target = 6776;
                      break storeArg;
                    }
                    break;
                  }
                  // Operands are used as they stand; arg still holds the second byte.
                  break operandsReady;
                }
              }
              // immediate operand
              if ((info & 0x20) == 0) {
                // Unless bit 5 asks for a signed byte, arg and three more bytes form a 32-bit
                // immediate. address advances by width + 2 more: 3 for 32-bit and 1 for 16-bit, so
                // a 16-bit immediate consumes two bytes.
                arg = (char) (arg & 0xff | mem[address] << 8) | (mem[address + 1] & 0xff) << 16 | mem[address + 2] << 24;
                address += width + 2;
              }
            }
            storeArgSized: {
              // Bits 8-15 of info select the operation. Zero skips straight to the plain store of
              // arg.
              if ((op2 = (char) info >> 8) != 0) {
                if (op2 < 18) {
                  flagsOnly32: {
                    store32: {
                      flagsOnly8: {
                        store8: {
                          flagsOnly16: {
                            store16: {
                              storeByteOrWord: {
                                storeSized: {
                                  // Operations 9 to 17 are handled first, and operations 1 to 8
                                  // (the ALU forms) below.
                                  if (op2 > 8) {
                                    stop: {
                                      if (op2 <= 14) {
                                        // Operation 14 moves or jumps. Opcodes -32 to -1 jump
                                        // relative by arg, 0 and above jump to arg, and lower
                                        // opcodes copy bytes.
                                        if (op2 == 14) {
                                          val = arg;
                                          if (opc >= -32) {
                                            if (opc < 0) {
                                              address += arg;
                                              break;
                                            }
                                            address = val;
                                            break;
                                          }
                                          // Opcodes -94 to -33 copy slot 0 to the address in arg.
                                          // Lower opcodes copy from that address to target.
                                          if (opc >= -94) {
                                            target = val;
                                            val = 6768;
                                          }
                                          mem[target] = mem[val];
                                          // Byte forms copy one byte and 32-bit forms four. The
                                          // 16-bit form copies two and moves address two bytes
                                          // further.
                                          if ((info & 2) == 0) {
                                            mem[target + 1] = mem[val + 1];
                                            if (width >= 0) {
                                              mem[target + 2] = mem[val + 2];
                                              mem[target + 3] = mem[val + 3];
                                              break;
                                            }
                                            address += 2;
                                          }
                                          break;
                                        }
                                        int value = mem[target] & 0xff
                                            | (mem[target + 1] & 0xff) << 8
                                            | (mem[target + 2] & 0xff) << 16
                                            | mem[target + 3] << 24;
                                        if (op2 <= 12) {
                                          if (op2 < 12) {
                                            // increment or decrement
                                            val = value + (op2 - 10);
                                            flags &= 1;
                                            // width >= (info & 2) holds only for a 32-bit operand:
                                            // width 1 without the byte bit. Width -1, or info bit
                                            // 1 set, both fail it.
                                            if (width >= (info & 2)) {
                                              break store32;
                                            }
                                            break storeByteOrWord;
                                          }
                                          if (opc >= 872) {
                                            // shift right
                                            flags = value >> arg - 1 & 1;
                                            if ((info & 2) == 0) {
                                              if (width >= 0) {
                                                // A non-negative (byte) info selects a logical shift
                                                // and a negative one an arithmetic shift. Byte and
                                                // 16-bit forms first narrow value, without or with
                                                // sign.
                                                if ((byte) info >= 0) {
                                                  val = value >>> arg;
                                                  break store32;
                                                }
                                                val = value >> arg;
                                                break store32;
                                              }
                                              val = (byte) info >= 0 ? (char) value >> arg
                                                  : (short) value >> arg;
                                              break store16;
                                            }
                                            val = (byte) info >= 0 ? (value & 0xff) >> arg
                                                : (byte) value >> arg;
                                            break store8;
                                          }
                                          // shift left
                                          flags = value >> -arg & 1;
                                          val = value << arg;
                                          if (width < (info & 2)) {
                                            flags = val >> (width & 8) + 8 & 1;
                                            break storeByteOrWord;
                                          }
                                          break store32;
                                        }
                                        int high;
                                        if ((info & 0x40) == 0) {
                                          // division by EDX:EAX
                                          int upper = mem[6784] & 0xff
                                              | (mem[6785] & 0xff) << 8
                                              | (mem[6786] & 0xff) << 16
                                              | mem[6787] << 24;
                                          // In 16-bit form the dividend is the low half of slot
                                          // 6784 above value's low half. Opcode 829 divides signed
                                          // by the 16-bit divisor and other opcodes unsigned; high
                                          // becomes the remainder.
                                          if (width < 0) {
                                            int combined;
                                            high = (combined = upper << 16 | (char) value) - arg
                                                * (val = opc == 829 ? combined / (short) arg
                                                : (int) ((combined & 0xffffffffL) / (char) arg));
                                          } else {
                                            // A zero 32-bit divisor leaves through stop, which
                                            // saves state with dst still at this instruction.
                                            if (arg == 0) {
                                              break stop;
                                            }
                                            long dividend = value & 0xffffffffL | (long) upper << 32;
                                            if (opc == 829) {
                                              high = value - arg * (val = (int) (dividend / arg));
                                            } else {
                                              long divisor;
                                              long quotient;
                                              long remainder;
                                              // Unsigned 64-by-32 division halves the dividend,
                                              // divides, doubles, then corrects once. For dividend
                                              // 7 and divisor 2: 3 / 2 = 1, doubled to 2; the
                                              // remainder 3 is at least 2, so the quotient becomes
                                              // 3 and high becomes 1.
                                              high = (int) (remainder = dividend - (divisor = arg & 0xffffffffL)
                                                  * (quotient = (dividend >>> 1) / divisor << 1));
                                              val = (int) quotient;
                                              if (remainder >= divisor) {
                                                high -= (int) divisor;
                                                val++;
                                              }
                                            }
                                            // Only the 32-bit forms write the upper two bytes of
                                            // high here; the lower two are written after the
                                            // branch.
                                            mem[6786] = (byte) (high >> 16);
                                            mem[6787] = (byte) (high >> 24);
                                          }
                                        } else {
                                          // Entries up to 3537 keep the low 32 bits of value times
                                          // arg. Entries below 3537 write to the slot saved in
                                          // dst.
                                          if (info <= 3537) {
                                            if (info < 3537) {
                                              target = dst;
                                            }
                                            val = value * arg;
                                            break storeValue;
                                          }
                                          // Opcodes below 805 negate. When (byte) info is
                                          // negative, arg becomes -value - 1, which equals ~value;
                                          // for example, 5 gives -6.
                                          if (opc < 805) {
                                            val = -value;
                                            if ((byte) info < 0) {
                                              arg = val - 1;
                                              break storeArgSized;
                                            }
                                            flags = 0;
                                            break storeSized;
                                          }
                                          // multiplication into EDX:EAX
                                          if (width < 0) {
                                            // In 16-bit form, opcodes above 812 multiply signed
                                            // and the rest unsigned. high is the upper half of the
                                            // 32-bit product.
                                            val = opc > 812 ? (short) value * (short) arg
                                                : (char) value * (char) arg;
                                            high = val >> 16;
                                          } else {
                                            long factor;
                                            long product;
                                            // 812 - opc | 0xffffffffL is -1L for opcodes above
                                            // 812, which keeps value's sign. It is 0xffffffffL for
                                            // opcodes up to 812, which makes value unsigned. The
                                            // 64-bit product splits into val and high.
                                            val = (int) (product = ((factor = 812 - opc | 0xffffffffL)
                                                & value) * (factor & arg));
                                            high = (int) (product >> 32);
                                            mem[6786] = (byte) (high >> 16);
                                            mem[6787] = (byte) (high >> 24);
                                          }
                                        }
                                        mem[6784] = (byte) high;
                                        mem[6785] = (byte) (high >> 8);
                                        break storeValue;
                                      }
                                      // The 16-bit counter at 6776 borrows into its high byte when
                                      // the low byte was 0, so 0x0100 becomes 0x00FF. A nonzero
                                      // result jumps by arg.
                                      if (opc == -30) {
                                        // LOOP
                                        if (mem[6776]-- == 0) {
                                          mem[6777]--;
                                        }
                                        address++;
                                        if ((mem[6776] | mem[6777]) != 0) {
                                          address += arg;
                                        }
                                        break;
                                      }
                                      if (opc > -112 && opc <= -103) {
                                        if (opc < -104) {
                                          // XCHG with EAX
                                          arg = RUN.readInt(6768);
                                          RUN.writeInt(6768,
                                              RUN.readInt(target = (opc << 3 & 0x38) + 6768));
                                          break storeArg;
                                        }
                                        // CWDE, CDQ
                                        target = 6768;
                                        arg = mem[target] & 0xff | mem[target + 1] << 8;
                                        if (opc != -104) {
                                          arg = mem[6771] >> -1;
                                          target += 16;
                                        }
                                        break storeArg;
                                      }
                                      byte modrm;
                                      // The remaining two-byte forms read a ModRM byte. target is
                                      // the slot named by its low three bits and val the slot
                                      // named by bits 3-5. None of these forms set flags.
                                      int value = mem[target = ((modrm = mem[address++]) << 3 & 0x38)
                                          + 6768] & 0xff
                                          | (mem[target + 1] & 0xff) << 8
                                          | (mem[target + 2] & 0xff) << 16
                                          | mem[target + 3] << 24;
                                      val = (modrm & 0x38) + 6768;
                                      if (opc == 17) {
                                        // Adds val's slot and flag bit 0 to value; the next case
                                        // subtracts them instead.
                                        arg = value + (RUN.readInt(val) + (flags & 1));
                                        break storeArg;
                                      }
                                      if (opc == 25) {
                                        arg = value - (RUN.readInt(val) + (flags & 1));
                                        break storeArg;
                                      }
                                      if (opc >> 1 == -42) {
                                        byte count;
                                        // Opcodes -84 and -83 shift right by a count taken from
                                        // the next code byte (even opcode) or from the byte at
                                        // 6776 (odd opcode). Bits from val's slot fill in, since
                                        // << -count is << (32 - count). Opcodes -92 and -91 do the
                                        // same to the left.
                                        arg = value >>> (count = (opc & 1) == 0 ? mem[address++]
                                            : mem[6776]) | RUN.readInt(val) << -count;
                                        break storeArg;
                                      }
                                      if (opc >> 1 == -46) {
                                        byte count;
                                        arg = value << (count = (opc & 1) == 0 ? mem[address++]
                                            : mem[6776]) | RUN.readInt(val) >>> -count;
                                        break storeArg;
                                      }
                                      if (opc == -67) {
                                        // index of the highest set bit
                                        int bit = 31;
                                        // The loop counts down from 31 as it shifts value left
                                        // until the sign bit is set. For 0x100, 23 shifts stop it
                                        // at 8. Values 0 and 1 both stop at 0.
                                        while (value >= 0) {
                                          value <<= 1;
                                          if (--bit == 0) {
                                            break;
                                          }
                                        }
                                        mem[val] = (byte) bit;
                                        break;
                                      }
                                      if (opc == 20) {
                                        // Opcode 20 writes one byte: value plus flag bit 0.
                                        mem[target] = (byte) (value + (flags & 1));
                                        break;
                                      }
                                    }
                                    // save the instruction pointer and flags, then leave
                                    tbl[3] = dst;
                                    mem[6760] = (byte) dst;
                                    mem[6761] = (byte) (dst >> 8);
                                    mem[6762] = (byte) (dst >> 16);
                                    mem[6764] = (byte) flags;
                                    mem[6765] = (byte) (flags >> 8);
                                    mem[2072] = 0;
                                    return;
                                  }
                                  if (op2 <= 4) {
                                    if (op2 != 4) {
                                      // subtraction
                                      if (width >= (info & 2)) {
                                        int left;
                                        // The borrow is the sign of (left - arg >> 31) + (left >>>
                                        // 1) - (arg >>> 1). For left 1 and arg 2: -1 + 0 - 1 = -2,
                                        // whose top bit gives 1. For left 3 and arg 2: 0 + 1 - 1 =
                                        // 0.
                                        flags = ((left = mem[target] & 0xff
                                            | (mem[target + 1] & 0xff) << 8
                                            | (mem[target + 2] & 0xff) << 16
                                            | mem[target + 3] << 24) - arg >> -1)
                                            + (left >>> 1) - (arg >>> 1) >>> -1;
                                        // Signed overflow shows as a difference between the exact
                                        // long result and the wrapped int, and adds 2056.
                                        if ((long) left - arg != (val = left - arg)) {
                                          flags += 2056;
                                        }
                                        // A negative (byte) info means compare only: flags are set
                                        // but target is not written.
                                        if ((byte) info < 0) {
                                          break flagsOnly32;
                                        }
                                        break store32;
                                      }
                                      if (width >= 0) {
                                        byte left8;
                                        // Byte and 16-bit forms widen both operands through char
                                        // and compare them as 16-bit unsigned values. The sign bit
                                        // of the difference is the borrow.
                                        flags = (char) (left8 = mem[target]) - (char) arg >>> -1;
                                        if ((val = left8 - arg) != (byte) val) {
                                          flags += 2056;
                                        }
                                        if ((byte) info < 0) {
                                          break flagsOnly8;
                                        }
                                        break store8;
                                      }
                                      int left16;
                                      flags = (char) (left16 = mem[target] & 0xff
                                          | mem[target + 1] << 8) - (char) arg >>> -1;
                                      if ((val = left16 - (short) arg) != (short) val) {
                                        flags += 2056;
                                      }
                                      if ((byte) info < 0) {
                                        break flagsOnly16;
                                      }
                                      break store16;
                                    }
                                    // Operation 4 ands target with arg. It clears all flags, then
                                    // either stores the result or only sets flags, by size.
                                    val = (mem[target] & 0xff | (mem[target + 1] & 0xff) << 8
                                        | (mem[target + 2] & 0xff) << 16
                                        | mem[target + 3] << 24) & arg;
                                    flags = 0;
                                    if ((byte) info < 0) {
                                      if ((info & 2) == 0) {
                                        if (width >= 0) {
                                          break flagsOnly32;
                                        }
                                        break flagsOnly16;
                                      }
                                      break flagsOnly8;
                                    }
                                  } else {
                                    if (op2 == 5) {
                                      // addition
                                      if (width >= (info & 2)) {
                                        int left;
                                        // Carry is the top bit of (sum's top bit - left's top bit
                                        // - arg's top bit). For 0x80000000 + 0x80000000: 0 - 1 - 1
                                        // = -2, giving carry 1.
                                        flags = ((left = mem[target] & 0xff
                                            | (mem[target + 1] & 0xff) << 8
                                            | (mem[target + 2] & 0xff) << 16
                                            | mem[target + 3] << 24) + arg >>> -1)
                                            - (left >>> -1) - (arg >>> -1) >>> -1;
                                        if ((long) left + arg != (val = left + arg)) {
                                          flags += 2056;
                                        }
                                        break store32;
                                      }
                                      if (width < 0) {
                                        int left16;
                                        flags = (char) (left16 = mem[target] & 0xff
                                            | mem[target + 1] << 8) + (char) arg >> 16;
                                        if ((val = left16 + (short) arg) != (short) val) {
                                          flags += 2056;
                                        }
                                        break store16;
                                      }
                                      byte left8;
                                      flags = (char) (left8 = mem[target]) + (char) arg >> 16;
                                      if ((val = left8 + arg) != (byte) val) {
                                        flags += 2056;
                                      }
                                      break store8;
                                    }
                                    // op2 - 8 is 0 for operation 8, so the result is value ^ arg.
                                    // For operation 7 it is -1, which turns the result into value
                                    // | arg: 1100 with 1010 gives 0110 or 1110.
                                    val = (mem[target] & 0xff | (mem[target + 1] & 0xff) << 8
                                        | (mem[target + 2] & 0xff) << 16
                                        | mem[target + 3] << 24) ^ arg | arg & op2 - 8;
                                    flags = 0;
                                  }
                                }
                                // Results sized by width and info bit 1 go to the 4-byte, 1-byte
                                // or 2-byte store.
                                if (width >= (info & 2)) {
                                  break store32;
                                }
                              }
                              if (width >= 0) {
                                break store8;
                              }
                            }
                            mem[target] = (byte) val;
                            mem[target + 1] = (byte) (val >> 8);
                          }
                          // Flags are judged from the stored width: a zero short adds 64, and a
                          // negative one adds 64 twice (128).
                          if ((short) val <= 0) {
                            if ((short) val < 0) {
                              flags += 64;
                            }
                            flags += 64;
                          }
                          break;
                        }
                        mem[target] = (byte) val;
                      }
                      if ((byte) val <= 0) {
                        if ((byte) val < 0) {
                          flags += 64;
                        }
                        flags += 64;
                      }
                      break;
                    }
                    mem[target] = (byte) val;
                    mem[target + 1] = (byte) (val >> 8);
                    mem[target + 2] = (byte) (val >> 16);
                    mem[target + 3] = (byte) (val >> 24);
                  }
                  // The 32-bit check adds 128 for negative and 64 for zero, the same values as the
                  // narrower checks.
                  if (val <= 0) {
                    if (val < 0) {
                      flags += 128;
                      break;
                    }
                    flags += 64;
                  }
                  break;
                }
                if (op2 < 22) {
                  // stack operations
                  val = ((char) (mem[6800] & 0xff | mem[6801] << 8) | mem[6802] << 16) - 4;
                  stackDone: {
                    if (op2 <= 19) {
                      if (op2 == 19) {
                        // Operation 19 pushes the value at target. In 32-bit form the four bytes
                        // are copied directly; in 16-bit form two bytes are read into arg first.
                        if (width >= 0) {
                          mem[val] = mem[target];
                          mem[val + 1] = mem[target + 1];
                          mem[val + 2] = mem[target + 2];
                          mem[val + 3] = mem[target + 3];
                          break stackDone;
                        }
                        arg = mem[target] & 0xff | mem[target + 1] << 8;
                      }
                      if (width >= 0) {
                        mem[val] = (byte) arg;
                        mem[val + 1] = (byte) (arg >> 8);
                        mem[val + 2] = (byte) (arg >> 16);
                        mem[val + 3] = (byte) (arg >> 24);
                      } else {
                        // A 16-bit push writes at val + 2, so the pointer moves down by only 2.
                        val += 2;
                        mem[val] = (byte) arg;
                        mem[val + 1] = (byte) (arg >> 8);
                      }
                    } else if (op2 > 20) {
                      if ((byte) info >= 0) {
                        // return
                        address = (char) (mem[val + 4] & 0xff | mem[val + 5] << 8) | mem[val + 6] << 16;
                        val += 8;
                        if ((info & 4) != 0) {
                          val += (char) arg;
                        }
                      } else {
                        // call
                        int returnAddress;
                        // opc >> -1 is -1 for a negative opcode, which keeps address so that arg
                        // is relative; non-negative opcodes jump to arg directly. Three bytes of
                        // the return address are pushed.
                        address = ((returnAddress = address) & opc >> -1) + arg;
                        mem[val] = (byte) returnAddress;
                        mem[val + 1] = (byte) (returnAddress >> 8);
                        mem[val + 2] = (byte) (returnAddress >> 16);
                      }
                    } else {
                      // Pops two bytes from the old top into target, and two more in 32-bit form.
                      // val ends 2 or 4 above the old pointer.
                      mem[target] = mem[val + 4];
                      mem[target + 1] = mem[val + 5];
                      val += 6;
                      if (width >= 0) {
                        mem[target + 2] = mem[val];
                        val += 2;
                        mem[target + 3] = mem[val - 1];
                      }
                    }
                  }
                  // Only the low three bytes of the stack slot are written back; its top byte is
                  // left as it was.
                  mem[6800] = (byte) val;
                  mem[6801] = (byte) (val >> 8);
                  mem[6802] = (byte) (val >> 16);
                  break;
                }
                if (op2 == 22) {
                  // store a condition as a byte
                  mem[val] = (byte) ((opc << -1) - (flags - ((byte) flags & (val = tbl[opc + 1008])) & val >>> 16)
                      >>> -1);
                  break;
                }
                // The remaining operations store the sign-extended 16-bit arg. An odd target moves
                // up by 31, and a negative (byte) info masks val with 65535 >> (info >> 2).
                val = (short) arg;
                if ((target & 1) != 0) {
                  target += 31;
                }
                if ((byte) info < 0) {
                  val &= 65535 >> (info >> 2);
                }
                break storeValue;
              }
            }
            if (width < (info & 2)) {
              // In this narrow store, width >>> -1 is 0 for width 1 and 1 for width -1. A byte
              // therefore writes arg >> 8 and then overwrites it with arg, leaving one byte. A
              // 16-bit store writes arg >> 8 at target + 1 and arg at target.
              mem[(width >>> -1) + target] = (byte) (arg >> 8);
              mem[target] = (byte) arg;
              break;
            }
          }
          // storeArg writes all four bytes of arg, little-endian.
          mem[target] = (byte) arg;
          mem[target + 1] = (byte) (arg >> 8);
          mem[target + 2] = (byte) (arg >> 16);
          mem[target + 3] = (byte) (arg >> 24);
          break;
        }
        // storeValue writes two bytes of val, and two more unless the 16-bit prefix set width to
        // -1.
        mem[target] = (byte) val;
        mem[target + 1] = (byte) (val >> 8);
        if (width >= 0) {
          mem[target + 2] = (byte) (val >> 16);
          mem[target + 3] = (byte) (val >> 24);
        }
        break;
      } while (true);

    } while (true);
  }
}
