package codec.decoder;

import common.BitGrid;
import common.DecoderResult;
import reedsolomon.DecodeFailure;
import reedsolomon.GaloisField;
import reedsolomon.ReedSolomonDecoder;
import core.DecodeHintKey;
import core.FormatException;
import core.ReedSolomonException;

import java.util.Map;

public final class ErrorCorrectingDecoder {

  public final ReedSolomonDecoder decoder = new ReedSolomonDecoder(GaloisField.FIELD_256);

  /**
   * Decodes the given bits into a result, applying error correction to the codewords first.
   */
  public DecoderResult decode(BitGrid bits) throws ReedSolomonException, FormatException {
    return decodeWithHints(bits, null);
  }

  public DecoderResult decodeWithHints(BitGrid bits, Map<DecodeHintKey,?> hints)
      throws FormatException, ReedSolomonException {
    byte[] codewords = new BitMatrixParser(bits).readBytes();
    // The first 20 bytes form one block of 10 data and 10 error-correction bytes. It is corrected
    // first so that the mode read from byte 0 is reliable.
    correctInterleaved(codewords, 0, 10, 10, PARITY_BOTH);

    // The low four bits of byte 0 select the layout. Only 2 to 5 are accepted; anything else is a
    // FormatException.
    int ecLevel = codewords[0] & 0x0f;

    final int dataCodewords;
    switch (ecLevel) {
      case 2:
      case 3:
      case 4:
        // From offset 20 the bytes hold two interleaved codewords, one on even and one on odd
        // positions. For modes 2 to 4, each pass covers 42 data and 20 error-correction bytes.
        correctInterleaved(codewords, 20, 84, 
            40, PARITY_ODD);
        correctInterleaved(codewords, 20, 84,
            40, PARITY_EVEN);
        // This is 10 data bytes from the first block plus 84 from the second.
        dataCodewords = 94;
        break;
      case 5:
        correctInterleaved(codewords, 20, 68,
            56, PARITY_ODD);
        correctInterleaved(codewords, 20, 68,
            56, PARITY_EVEN);
        dataCodewords = 78;
        break;
      default:
        throw FormatException.create();
    }

    byte[] datawords = new byte[dataCodewords];
    System.arraycopy(codewords, 0, datawords, 0, 10);
    // Bytes 10 to 19 are the first block's error correction, so they are skipped.
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

    return DataBlockDecoder.decode(datawords, ecLevel);
  }

  public static final int PARITY_BOTH = 0;
  public static final int PARITY_ODD = 1;
  public static final int PARITY_EVEN = 2;

  /**
   * Given the interleaved {@code dataBytes} and {@code ecBytes}, this method
   * performs the specified deinterleaving, and error correction on them.
   *
   * @param dataBytes the interleaved data and error correcting bytes
   * @param dataOffset the start position of the relevant data
   * @param dataBytesLength the number of actual data bytes
   * @param ecBytesLength the number of error correcting bytes
   * @param parity which parity to use in the deinterleaving/correction
   * @throws ReedSolomonException if the data or the ec bytes is corrupted
   */
  public final void correctInterleaved(byte[] dataBytes, int dataOffset, int dataBytesLength, int ecBytesLength, int parity) throws ReedSolomonException {
    int totalBytes = dataBytesLength + ecBytesLength;
    int increment = parity != 0 ? 2 : 1;
    int[] codewordsInts = new int[totalBytes / increment];

    for (int i = 0; i < totalBytes; i++) {
      // PARITY_ODD takes relative positions 0, 2, 4 and so on; PARITY_EVEN takes 1, 3, 5 and so
      // on. With a parity, 124 bytes give 62 codewords.
      if (parity == 0 || i % 2 == parity - 1) {
        codewordsInts[i / increment] = dataBytes[i + dataOffset] & 0xFF;
      }
    }

    try {
      // The results are read back from codewordsInts, so correction must happen in that array.
      decoder.decode(codewordsInts, ecBytesLength / increment);
    } catch (DecodeFailure e) {
      throw ReedSolomonException.create();
    }

    // Only data bytes are written back; error-correction bytes stay as read.
    for (int i = 0; i < dataBytesLength; i++) {
      if (parity == PARITY_BOTH || i % 2 == parity - 1) {
        dataBytes[i + dataOffset] = (byte) codewordsInts[i / increment];
      }
    }
  }

}
