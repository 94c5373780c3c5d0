/*
 * Moves one snowball from a human's hand into a machine when the event applies; its event id is
 * 11.
 */
package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.objects.SnowBallMachineObject;

/** The human puts one of its snowballs into a machine. */
public class AddBallEvent extends BaseEvent {
    public final HumanObject human;
    public final SnowBallMachineObject machine;

    public AddBallEvent(HumanObject human, SnowBallMachineObject machine) { super(11); this.human = human; this.machine = machine; }

    @Override
    public void onApply() {
        // An empty hand changes nothing, and the machine's count has no cap here.
        if (human.getVariable(8) > 0) { human.variables[8]--; machine.variables[4]++; }
    }
}
