/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner, whose native decoder is not available: the
 * decoding is handed on to ZXing (com.google.zxing), which reads the grey Y800 plane as it is.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

	private final MultiFormatReader reader = new MultiFormatReader();
	private List<Symbol> results = new ArrayList<Symbol>();

	public void setConfig(int symbology, int config, int value) {
	}

	/**
	 * Returns the number of codes found; getResults() then holds them. Like ZBar, it reads every QR code in the
	 * picture (ZXing's multi-code reader, which also tries the other finder patterns it sees where its one-code
	 * reader misreads some clean codes); a picture without one goes to the reader of the other kinds.
	 */
	public int scanImage(Image image) {
		results = new ArrayList<Symbol>();
		if (image.data == null || image.data.length < image.width * image.height) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			for (Result result : new QRCodeMultiReader().decodeMultiple(bitmap)) results.add(new Symbol(result.getText()));
		} catch (ReaderException e) {
			try {
				results.add(new Symbol(reader.decode(bitmap).getText()));
			} catch (ReaderException other) {
				return 0;
			} finally {
				reader.reset();
			}
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(results);
	}
}
