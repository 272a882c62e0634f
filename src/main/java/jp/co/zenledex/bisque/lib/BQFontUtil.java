/*
 * Measures how much of a string fits within a width when drawn in a given font and size.
 * getDrawSize builds a Paint, loading .ttf names through BQTypefaces and other names as system
 * families. computeTextProperty then finds the longest prefix narrower than the limit and returns
 * its width, the font's line height and the prefix's UTF-8 byte count.
 */
package jp.co.zenledex.bisque.lib;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class BQFontUtil {
	public static TextProperty getDrawSize(String _Text, String _FontName, float _FontSize, float _MaxWidth) {
		Paint paint = newPaint(_FontName, _FontSize);
		return computeTextProperty(_Text, _MaxWidth, paint);
	}
	
	private static Paint newPaint(String fontName, float fontSize) {
		Paint paint = new Paint();
		paint.setColor(0xFFFFFFFF);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setHinting(Paint.HINTING_ON);
        paint.setSubpixelText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        
        // A .ttf name that BQTypefaces fails to load falls back to Typeface.create with the same
        // name.
        if (fontName.endsWith(".ttf")) {
        	try {
        		paint.setTypeface(BQTypefaces.get(fontName));
        	} catch (Exception e) {
        		// ttf指定ミスした場合
        		Log.e("BQFontUtil", "error to create ttf type face: " + fontName);
        		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        	}
        } else {
        	paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }

		return paint; 
	}
	private static TextProperty computeTextProperty(String _Text, float _maxWidth, Paint _Paint) {
		Paint.FontMetricsInt metrics = _Paint.getFontMetricsInt();

		// Height spans the font's full top-to-bottom extent, not just ascent to descent.
		int height = (int) Math.ceil(metrics.bottom - metrics.top);
        int limitTextLength = 0;
		// 収まる長さが無ければ最大幅のまま
		float width = _maxWidth;
		int length = _Text.length();
		// Tries prefixes from longest to shortest and keeps the first whose rounded-up width is
		// strictly below _maxWidth. With a max of 25, where "abc" measures 30 and "ab" measures
		// 20, the result is width 20 and length 2. If nothing fits, or the text is empty, width
		// stays _maxWidth and the length stays 0.
		for (; length > 0; --length) {
			float current = (float) Math.ceil(_Paint.measureText(_Text, 0, length));
			if (current < _maxWidth) {
				width = current;
                limitTextLength = length;
				break;
			}
		}

		//限界まで表示したテキストのバイト長を取得
		int bytelen = 0;
        try {
            String str = _Text.substring(0, limitTextLength);
            // Counts bytes, not characters: a prefix of two kana gives 6.
            bytelen = str.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
        }

        int drawwidth = (int) width;

		return new TextProperty(
                drawwidth,
                height,
                bytelen
        );
	}
	
	static class TextProperty {
		TextProperty(int _width, int _height , int _stringLength) {
			m_width = _width;
			m_height = _height;
			m_stringLength = _stringLength;
		}

		private final int m_width;
		private final int m_height;
		private final int m_stringLength;
	}
}
