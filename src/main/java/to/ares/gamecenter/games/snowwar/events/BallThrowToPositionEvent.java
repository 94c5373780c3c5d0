/*
 * Event id 4 is a throw at fixed world coordinates, handed on apply to CreateSnowBallEvent.queue,
 * which does the checks and spends the snowball.
 */
package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;

/** Throws at a world x, y. */
public class BallThrowToPositionEvent extends BaseEvent {
    public final HumanObject human;
    public final int x, y, trajectory;

    public BallThrowToPositionEvent(HumanObject human, int x, int y, int trajectory) { super(4); this.human = human; this.x = x; this.y = y; this.trajectory = trajectory; }

    @Override
    public void onApply() { CreateSnowBallEvent.queue(human, x, y, trajectory); }
}
