package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.objects.SnowBallMachineObject;

/** The human takes a snowball from a machine that has any, up to 5 in hand. */
public class PickBallEvent extends BaseEvent {
    public final HumanObject human;
    public final SnowBallMachineObject machine;

    public PickBallEvent(HumanObject human, SnowBallMachineObject machine) { super(12); this.human = human; this.machine = machine; }

    @Override
    public void onApply() {
        if (machine.getVariable(4) > 0 && human.getVariable(8) < 5) { machine.variables[4]--; human.variables[8]++; }
    }
}
