// Stand-in for the TotalCross SDK class of this name, written from this library's calls.
package totalcross.util;

public class Vector {
	public Object[] items;

	public Vector(Object[] items) {
		this.items = items;
	}

	public int size() {
		return items.length;
	}
}
