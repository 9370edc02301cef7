/*
 * Reports a tap on a whole section, or on one session inside it, and passes along its model.
 */
package com.rensalor.main.interfaces;

import com.rensalor.main.models.ui.HomeSectionModel;
import com.rensalor.main.models.ui.SessionModel;

public interface ListSectionViewHolderListener
{
    void onSectionTapped(HomeSectionModel section);
    void onSessionItemTapped(SessionModel session);
}
