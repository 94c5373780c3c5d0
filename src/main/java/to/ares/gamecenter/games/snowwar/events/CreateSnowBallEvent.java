package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.objects.SnowBallObject;

/** Puts a thrown snowball into the room. Its object id is taken when the event is made. */
public class CreateSnowBallEvent extends BaseEvent {
    public final HumanObject human;
    public final int ballId, x, y, trajectory;

    public CreateSnowBallEvent(HumanObject human, int x, int y, int trajectory) {
        super(8); this.human = human; this.x = x; this.y = y; this.trajectory = trajectory; ballId = human.room.objectIdCounter++;
    }

    /** A throw: if the human can still throw, it spends a snowball and the ball is created with the next events. */
    static void queue(HumanObject human, int x, int y, int trajectory) {
        if (!human._active || !human.canThrowSnowBall()) return;
        human.variables[8]--; human.room.gameEvents.add(new CreateSnowBallEvent(human, x, y, trajectory));
    }

    @Override
    public void onApply() {
        SnowBallObject ball = new SnowBallObject(human, x, y, trajectory); ball.objectId = ballId; human.room.gameObjects.put(ballId, ball);
    }
}
