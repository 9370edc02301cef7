/*
 * Serializable event that holds one ActionType, show or close, which is set in the constructor and
 * read back through getActionTyp. The constructor accepts null, and the getter then returns null.
 */
package com.rensalor.main.models.event_bus;

import java.io.Serializable;

public class PlayerBarEvent implements Serializable {
    /*
    POJO class for Player Bar event-bus
     */

    public enum ActionType{
        show,
        close
    }

    private ActionType actionTyp;

    public PlayerBarEvent(ActionType actionTyp) {
        this.actionTyp = actionTyp;
    }

    public ActionType getActionTyp() {
        return actionTyp;
    }
}
