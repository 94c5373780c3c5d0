package to.ares.gamecenter.games.snowwar.config;

/** A furniture kind: its name, footprint in tiles, height in tiles and whether it can be stood on. */
public class ItemConfig {
    public final String name;
    public final int xDim, yDim;
    public final float height;
    public final boolean allowWalk;

    public ItemConfig(String name, int xDim, int yDim, float height, boolean allowWalk) {
        this.name = name; this.xDim = xDim; this.yDim = yDim; this.height = height; this.allowWalk = allowWalk;
    }
}
