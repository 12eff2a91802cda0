import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    protected int x, y;

    protected boolean visible = true;

    protected int frameIndex;

    public int frameHeight;

    public int width;

    /**
     * Create a sprite with animation, with the image data and number of frames
     * provided.
     * 创建精灵图动画，传入图像数据和播放帧数
     */
    Sprite(Image sImage, int numberOfFrames) {
        frameCount = numberOfFrames;
        // Frames are stacked vertically, so a 64-pixel-tall image with 4 frames gives 16-pixel
        // frames. Zero frames throws ArithmeticException.
        frameHeight = sImage.getHeight() / numberOfFrames;
        width = sImage.getWidth();
        image = sImage;
    }

    Image image;

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    public int getHeight() {
        return frameHeight;
    }

    public int getWidth() {
        return width;
    }

    //设置帧数
    void setFrame(int i) {
        // Wraps around, so with 4 frames setFrame(5) selects frame 1; a negative i stays negative.
        frameIndex = i % frameCount;
    }

    //设置位置
    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    //sprite的绘图函数
    void paint(Graphics g) {
        // The clip shrinks for negative positions: x = -5 with width 20 clips to 15 pixels
        // starting at 0.
        if (visible) {
            // Set the clip to ensure we don't paint outside of the allocated box.
            // 设置剪切，防止绘制的图像不在分配的地方
            g.setClip((x < 0) ? 0 : x, (y < 0) ? 0 : y, width + ((x < 0) ? x : 0),
                    frameHeight + ((y < 0) ? y : 0));
            //判断是否在活动区域内，这样会优化减少绘画次数
            if (frameHeight + y > 1 && y < 79) {
                // Shifting the image up selects the frame, so frame 2 of 16-pixel frames draws at
                // y - 32.
                g.drawImage(image, x, y - (frameIndex * frameHeight),
                        Graphics.LEFT | Graphics.TOP);
            }

            // Restore the clip to the whole 128x128 screen
            g.setClip(0, 0, 128, 128);
        }
    }

    private int frameCount;
}
