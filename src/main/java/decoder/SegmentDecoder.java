/*
 * Decodes a BitArray into text by reading variable-width codes in three modes: numeric pairs,
 * alphanumeric characters and a wider character set. A BitPosition tracks the read index and
 * current mode. A StringBuilder collects the output of the current block. decodeText drives
 * decodeBlock, which resets both and calls decodeSegment; decodeSegment then calls the handler for
 * the current mode until a terminator is hit or no progress is made. Each mode handler reads
 * characters while its is...At check passes, then looks for a latch pattern that moves the
 * position and switches mode.
 */
package decoder;

import barcode.ChecksumException;
import barcode.FormatException;
import bits.BitArray;

public final class SegmentDecoder {
   /**
    * Shared by all segment handlers and reset by each decodeBlock call, so decoding is not
    * reentrant on one instance.
    */
   public final BitPosition position = new BitPosition();
   /**
    * Cleared at the start of each decodeBlock; a leftover value from the previous block is written
    * to it first.
    */
   public final StringBuilder buffer = new StringBuilder();
   public final BitArray bits;

   public SegmentDecoder(BitArray bits) {
      this.bits = bits;
   }

   // Reads numBits bits starting at index as a big-endian integer.
   public static int readBitsFrom(BitArray bits, int index, int numBits) {
      int result = 0;

      // Each set bit at offset mask sets bit numBits - mask - 1 of the result. For example, bits
      // 1,0,1 read with numBits 3 give 4 + 1 = 5.
      for(int mask = 0; mask < numBits; ++mask) {
         if (bits.get(index + mask)) {
            result |= 1 << numBits - mask - 1;
         }
      }

      return result;
   }

   /**
    * Each pass decodes one block and appends its translated text. Any remaining value is carried
    * into the next block as a leading string. The loop ends when a block's next position equals
    * the position it started from.
    */
   public String decodeText(StringBuilder buffer, int position) throws ChecksumException, FormatException {
      DecodedChunk fdc = null;

       String nextPart;
       String nextPart2;
       for(nextPart2 = null; true; position = fdc.getNextPosition()) {
         fdc = this.decodeBlock(position, nextPart2);
         nextPart = TextTranslator.translate(fdc.getText());
         if (nextPart != null) {
            buffer.append(nextPart);
         }

         if (fdc.hasRemainingValue()) {
            nextPart2 = String.valueOf(fdc.getRemainingValue());
         } else {
            nextPart2 = null;
         }

         // This compares against the start of the pass, before the loop update moves position
         // forward. A block that consumes no bits therefore ends decoding rather than looping
         // forever.
         if (position == fdc.getNextPosition()) {
            return buffer.toString();
         }
      }
   }

   public final CharToken decodeAlpha(int start) {
      // A 5-bit value of 5 to 14 gives codes 48 to 57 (value + 43). Values 0 to 4 and 16 to 31
      // fall through to the 6-bit read of the same bits.
      int sh = this.readBits(start, 5);
      if (sh == 15) {
         return new CharToken(start + 5, '$');
      } else if (sh >= 5 && sh < 15) {
         return new CharToken(start + 5, (char)(sh + 48 - 5));
      } else {
         sh = this.readBits(start, 6);
         char c;
         if (sh >= 32 && sh < 58) {
            // A 6-bit value of 32 to 57 maps to codes 65 to 90 by adding 33. Values 58 to 62 use
            // the table below, and anything else throws an unchecked IllegalStateException.
            return new CharToken(start + 6, (char)(sh + 33));
         } else {
            switch(sh) {
            case 58:
               c = 42;
               break;
            case 59:
               c = 44;
               break;
            case 60:
               c = 45;
               break;
            case 61:
               c = 46;
               break;
            case 62:
               c = 47;
               break;
            default:
               throw new IllegalStateException("Decoding invalid alphanumeric value: " + sh);
            }

            return new CharToken(start + 6, c);
         }
      }
   }

   public DecodedChunk decodeBlock(int start, String leftover) throws FormatException {
      // The buffer and the position are both shared, so they are reset here before decodeSegment
      // runs.
      this.buffer.setLength(0);
      if (leftover != null) {
         this.buffer.append(leftover);
      }

      this.position.setPosition(start);
      DecodedChunk lastDecoded = this.decodeSegment();
      // A remaining value from the last step is carried in the returned chunk. Otherwise the chunk
      // holds only the end position and the text. A null step result is handled the same as one
      // with no remaining value.
      return lastDecoded != null && lastDecoded.hasRemainingValue() ? new DecodedChunk(this.position.getPosition(), this.buffer.toString(), lastDecoded.getRemainingValue()) : new DecodedChunk(this.position.getPosition(), this.buffer.toString());
   }

   public final CharToken decodeShiftedChar(int start) throws FormatException {
      int sh = this.readBits(start, 5);
      if (sh == 15) {
         return new CharToken(start + 5, '$');
      } else if (sh >= 5 && sh < 15) {
         return new CharToken(start + 5, (char)(sh + 48 - 5));
      } else {
         // This reads 7 bits from the same start, so it extends the 5-bit prefix. For example,
         // values 64 to 89 become codes 65 to 90 and values 90 to 115 become codes 97 to 122.
         sh = this.readBits(start, 7);
         if (sh >= 64 && sh < 90) {
            return new CharToken(start + 7, (char)(sh + 1));
         } else if (sh >= 90 && sh < 116) {
            return new CharToken(start + 7, (char)(sh + 7));
         } else {
            // Only 8-bit values 232 to 252 are in the table; any other value raises
            // FormatException.
            sh = this.readBits(start, 8);
            char c;
            switch(sh) {
            case 232:
               c = 33;
               break;
            case 233:
               c = 34;
               break;
            case 234:
               c = 37;
               break;
            case 235:
               c = 38;
               break;
            case 236:
               c = 39;
               break;
            case 237:
               c = 40;
               break;
            case 238:
               c = 41;
               break;
            case 239:
               c = 42;
               break;
            case 240:
               c = 43;
               break;
            case 241:
               c = 44;
               break;
            case 242:
               c = 45;
               break;
            case 243:
               c = 46;
               break;
            case 244:
               c = 47;
               break;
            case 245:
               c = 58;
               break;
            case 246:
               c = 59;
               break;
            case 247:
               c = 60;
               break;
            case 248:
               c = 61;
               break;
            case 249:
               c = 62;
               break;
            case 250:
               c = 63;
               break;
            case 251:
               c = 95;
               break;
            case 252:
               c = 32;
               break;
            default:
               throw FormatException.getInstance();
            }

            return new CharToken(start + 8, c);
         }
      }
   }

   public final PairToken decodeNumeric(int start) throws FormatException {
      // When fewer than 7 bits remain, a 4-bit value is read: 0 gives the pair (10, 10), and any
      // other value v gives (v - 1, 10). For example, 5 gives (4, 10). The position jumps to the
      // end of the bits.
      if (start + 7 > this.bits.getSize()) {
         int numeric = this.readBits(start, 4);
         return numeric == 0 ? new PairToken(this.bits.getSize(), 10, 10) : new PairToken(this.bits.getSize(), numeric - 1, 10);
      } else {
         // Subtracting 8 and splitting base 11 gives two digits from 0 to 10. For example, a 7-bit
         // value of 20 gives 12, which is (1, 1), and 127 gives 119, which is (10, 9).
         int numeric = this.readBits(start, 7) - 8;
         int firstDigit = numeric / 11;
         int secondDigit = numeric % 11;
         return new PairToken(start + 7, firstDigit, secondDigit);
      }
   }

   public int readBits(int start, int numBits) {
      return readBitsFrom(this.bits, start, numBits);
   }

   /**
    * True only if three bits are available and all three are zero; decodeAlphaSegment and
    * decodeByteSegment treat this as the switch to numeric mode.
    */
   public final boolean isPadding(int start) {
      int pos = start;
      if (start + 3 > this.bits.getSize()) {
         return false;
      } else {
         while(pos < start + 3) {
            if (this.bits.get(pos)) {
               return false;
            }

            ++pos;
         }

         return true;
      }
   }

   public final boolean isFiveBitLatch(int start) {
      if (start + 1 > this.bits.getSize()) {
         return false;
      } else {
         // Checks for the pattern 0,0,1,0,0. Near the end of the array, only the bits that exist
         // are checked, so a shorter tail can still match.
         for(int index = 0; index < 5 && index + start < this.bits.getSize(); ++index) {
            if (index == 2) {
               if (!this.bits.get(start + 2)) {
                  return false;
               }
            } else if (this.bits.get(start + index)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Needs only one bit to exist, then checks up to four; a short all-zero tail counts as a match.
    */
   public final boolean isFourZeroBits(int start) {
      if (start + 1 > this.bits.getSize()) {
         return false;
      } else {
         for(int index = 0; index < 4 && index + start < this.bits.getSize(); ++index) {
            if (this.bits.get(start + index)) {
               return false;
            }
         }

         return true;
      }
   }

   public final boolean isAlphaCharAt(int start) {
      if (start + 5 > this.bits.getSize()) {
         return false;
      } else {
         int sh = this.readBits(start, 5);
         // Reaching the 6-bit check means the 5-bit prefix was 0 to 4 or 16 to 31. The 6-bit value
         // is then 0 to 9 or 32 to 63, so only 32 to 62 pass, the range decodeAlpha handles.
         if (sh >= 5 && sh < 16) {
            return true;
         } else if (start + 6 > this.bits.getSize()) {
            return false;
         } else {
            sh = this.readBits(start, 6);
            return sh >= 16 && sh < 63;
         }
      }
   }

   /**
    * Accepts the same ranges as decodeShiftedChar: 5-bit 5 to 15, 7-bit 64 to 115 and 8-bit 232 to
    * 252. decodeShiftedChar is therefore only called when one of its cases will match.
    */
   public final boolean isByteCharAt(int start) {
      if (start + 5 > this.bits.getSize()) {
         return false;
      } else {
         int sh = this.readBits(start, 5);
         if (sh >= 5 && sh < 16) {
            return true;
         } else if (start + 7 > this.bits.getSize()) {
            return false;
         } else {
            sh = this.readBits(start, 7);
            if (sh >= 64 && sh < 116) {
               return true;
            } else if (start + 8 > this.bits.getSize()) {
               return false;
            } else {
               sh = this.readBits(start, 8);
               return sh >= 232 && sh < 253;
            }
         }
      }
   }

   public final boolean isNumericAt(int start) {
      if (start + 7 > this.bits.getSize()) {
         // With fewer than 7 bits left, any tail of at least 4 bits counts as numeric and is
         // decoded by the short form in decodeNumeric.
         return start + 4 <= this.bits.getSize();
      } else {
         int index = start;

         // Otherwise a pair is present unless the first four bits are all zero. This guarantees a
         // 7-bit value of at least 8, so decodeNumeric never gets a negative number.
         while(index < start + 3) {
            if (this.bits.get(index)) {
               return true;
            }

            ++index;
         }

         return this.bits.get(start + 3);
      }
   }

   public final StepResult decodeAlphaSegment() {
      // Reads characters while they fit, stopping early with a finished result on a terminator
      // token, whose value is not appended.
      while(this.isAlphaCharAt(this.position.getPosition())) {
         CharToken charToken = this.decodeAlpha(this.position.getPosition());
         this.position.setPosition(charToken.getNextPosition());
         if (charToken.isTerminator()) {
            DecodedChunk decodedChunk = new DecodedChunk(this.position.getPosition(), this.buffer.toString());
            return new StepResult(decodedChunk, true);
         }

         this.buffer.append(charToken.getValue());
      }

      // Padding is checked before the latch. If neither matches, the position is unchanged and
      // decodeSegment stops.
      if (this.isPadding(this.position.getPosition())) {
         this.position.advance(3);
         this.position.setNumericMode();
      } else if (this.isFiveBitLatch(this.position.getPosition())) {
         // Skips the 5 latch bits, but clamps to the array size when fewer remain, so the position
         // never passes the end.
         if (this.position.getPosition() + 5 < this.bits.getSize()) {
            this.position.advance(5);
         } else {
            this.position.setPosition(this.bits.getSize());
         }

         this.position.setByteMode();
      }

      return new StepResult(false);
   }

   /**
    * The mode is checked again before each step, so a latch found by one handler picks the next
    * handler. A step that moves nothing and finishes nothing ends the loop.
    */
   public final DecodedChunk decodeSegment() throws FormatException {
      StepResult nextStep;
      boolean end;
      int start;
      // Keep decoding while the current mode makes progress and no terminator was reached
      do {
         start = this.position.getPosition();
         if (this.position.isAlphaMode()) {
            nextStep = this.decodeAlphaSegment();
         } else if (this.position.isByteMode()) {
            nextStep = this.decodeByteSegment();
         } else {
            nextStep = this.decodeNumericSegment();
         }

         end = nextStep.isFinished();
      } while (start != this.position.getPosition() && !end);

      // Returns the last step's chunk, which decodeBlock checks for null before reading its
      // remaining value.
      return nextStep.getChunk();
   }

   /**
    * Works like decodeAlphaSegment over the wider character set, except that its five-bit latch
    * switches to alpha mode.
    */
   public final StepResult decodeByteSegment() throws FormatException {
      while(this.isByteCharAt(this.position.getPosition())) {
         CharToken charToken = this.decodeShiftedChar(this.position.getPosition());
         this.position.setPosition(charToken.getNextPosition());
         if (charToken.isTerminator()) {
            DecodedChunk decodedChunk = new DecodedChunk(this.position.getPosition(), this.buffer.toString());
            return new StepResult(decodedChunk, true);
         }

         this.buffer.append(charToken.getValue());
      }

      if (this.isPadding(this.position.getPosition())) {
         this.position.advance(3);
         this.position.setNumericMode();
      } else if (this.isFiveBitLatch(this.position.getPosition())) {
         if (this.position.getPosition() + 5 < this.bits.getSize()) {
            this.position.advance(5);
         } else {
            this.position.setPosition(this.bits.getSize());
         }

         this.position.setAlphaMode();
      }

      return new StepResult(false);
   }

   public final StepResult decodeNumericSegment() throws FormatException {
      while(this.isNumericAt(this.position.getPosition())) {
         PairToken token = this.decodeNumeric(this.position.getPosition());
         this.position.setPosition(token.getNextPosition());
         // When the first digit is a terminator, the second digit is kept as the chunk's remaining
         // value, unless it is a terminator too. decodeText then carries it into the next block.
         if (token.isFirstTerminator()) {
            DecodedChunk decodedChunk;
            if (token.isSecondTerminator()) {
               decodedChunk = new DecodedChunk(this.position.getPosition(), this.buffer.toString());
            } else {
               decodedChunk = new DecodedChunk(this.position.getPosition(), this.buffer.toString(), token.getSecondDigit());
            }

            return new StepResult(decodedChunk, true);
         }

         this.buffer.append(token.getFirstDigit());
         // A terminator in the second slot ends the segment after the first digit has already been
         // appended.
         if (token.isSecondTerminator()) {
            DecodedChunk decodedChunk = new DecodedChunk(this.position.getPosition(), this.buffer.toString());
            return new StepResult(decodedChunk, true);
         }

         this.buffer.append(token.getSecondDigit());
      }

      // Four zero bits mark the switch from numeric to alpha mode; without them the position stays
      // put and decodeSegment stops.
      if (this.isFourZeroBits(this.position.getPosition())) {
         this.position.setAlphaMode();
         this.position.advance(4);
      }

      return new StepResult(false);
   }
}
