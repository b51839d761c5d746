/**
 * A rectangular area of spin360's picture, in picture pixels, with the link it opens and the text
 * shown while the pointer is over it.
 */
public class LinkArea {
	int leftTopX;
	int leftTopY;
	int rightBottomX;
	int rightBottomY;
	String linkTo;
	String desc;
	String target;

	/**
	 * Stores the values exactly as given; nothing here orders the corners or checks the strings.
	 */
	public LinkArea(int leftTopX, int leftTopY, int rightBottomX, int rightBottomY,
		String linkTo, String desc, String target) {
		this.leftTopX = leftTopX;
		this.leftTopY = leftTopY;
		this.rightBottomX = rightBottomX;
		this.rightBottomY = rightBottomY;
		this.linkTo = linkTo;
		this.desc = desc;
		this.target = target;
	}
}
