package app.core;

/**
 * Axis-aligned box; width and height may be negative, the accessors normalize them.
 */
public class CollisionBox {

	public CollisionBox() {
	}

    public int x, y, width, height;

    public static void log(String tag, String msg) {
        StringBuffer sb5 = new StringBuffer();
        sb5.append("[").append(tag).append("]").append('\t').append('\t');
        sb5.append(msg);
        String out = sb5.toString();
        System.out.println(out);
    }

    /**
     *
     * @param x int
     * @param y int
     * @param width int
     * @param height int
     */
    public CollisionBox(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getTop() {
        if (this.height < 0) {
            return this.y + this.height;
        } else {
            return this.y;
        }
    }

    /**
     *
     * @return int
     */
    public int getBottom() {
        if (this.height < 0) {
            return this.y;
        } else {
            return this.y + this.height;
        }
    }

    /**
     *
     * @return int
     */
    public int getLeft() {
        if (this.width < 0) {
            return this.x + this.width;
        } else {
            return this.x;
        }
    }

    /**
     *
     * @return int
     */
    public int getRight() {
        if (this.width < 0) {
            return this.x;
        } else {
            return this.x + this.width;
        }
    }

    /**
     *
     * @return int
     */
    public int getWidth() {
        return Math.abs(this.width);
    }

    /**
     *
     * @return int
     */
    public int getHeight() {
        return Math.abs(this.height);
    }

    public boolean intersects(CollisionBox r) {
        return
                (r.getRight() >= this.getLeft() &&
                r.getLeft() <= this.getRight() &&
                r.getBottom() >= this.getTop() &&
                r.getTop() <= this.getBottom());
    }
}
