package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;

/** Starts making a snowball when the human is idle and holds under 5. */
public class MakeSnowBallEvent extends BaseEvent {
    public final HumanObject human;

    public MakeSnowBallEvent(HumanObject human) { super(7); this.human = human; }

    @Override
    public void onApply() {
        if (human.getVariable(11) == 0 && human.getVariable(8) < 5) human.startActivity(1, HumanObject.MAKE_TURNS);
    }
}
