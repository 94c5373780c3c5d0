/*
 * Queues, as event id 3, a throw whose aim is resolved on apply into a CreateSnowBallEvent at the
 * target's world x, y (variables 2 and 3), where the throw checks happen.
 */
package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;

/** Throws at where the target stands when the event applies. */
public class BallThrowToHumanEvent extends BaseEvent {
    public final HumanObject human, target;
    public final int trajectory;

    public BallThrowToHumanEvent(HumanObject human, HumanObject target, int trajectory) { super(3); this.human = human; this.target = target; this.trajectory = trajectory; }

    @Override
    public void onApply() { CreateSnowBallEvent.queue(human, target.getVariable(2), target.getVariable(3), trajectory); }
}
