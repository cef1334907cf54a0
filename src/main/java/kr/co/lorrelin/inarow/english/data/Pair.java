/*
 * Holds two rectangles, the K and E positions, each set in one call as x, y, width and height. It
 * also holds a correctness flag that is false at construction and that no method here changes.
 */
package kr.co.lorrelin.inarow.english.data;

public class Pair {

	private int kX, kY, kWidth, kHeight;
	private int eX, eY, eWidth, eHeight;
	private boolean isCorrect = false;

	public int getEHeight() {
		return eHeight;
	}

	public int getEWidth() {
		return eWidth;
	}

	public int getEX() {
		return eX;
	}

	public int getEY() {
		return eY;
	}

	public int getKHeight() {
		return kHeight;
	}

	public int getKWidth() {
		return kWidth;
	}

	public int getKX() {
		return kX;
	}

	public int getKY() {
		return kY;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setEPosition(int x, int y, int width, int height) {
		this.eX = x;
		this.eY = y;
		this.eWidth = width;
		this.eHeight = height;
	}

	public void setKPosition(int x, int y, int width, int height) {
		this.kX = x;
		this.kY = y;
		this.kWidth = width;
		this.kHeight = height;
	}
}
