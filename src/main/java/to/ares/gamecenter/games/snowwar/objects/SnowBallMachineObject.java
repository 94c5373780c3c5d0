package to.ares.gamecenter.games.snowwar.objects;

/** A snowball machine of the arena. Variables: 2, 3 world x, y; 4 the snowballs it holds. */
public class SnowBallMachineObject extends BaseObject {
    public SnowBallMachineObject(int x, int y, int balls) {
        super(3, 5); variables[2] = x; variables[3] = y; variables[4] = balls;
    }
}
