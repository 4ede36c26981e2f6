/*
 * Lets each screen set its own title and back action on the shared toolbar.
 */
package com.caldedex.classes;

import androidx.appcompat.widget.Toolbar;

/** Called by MainActivity.changeToolbar with the toolbar it has just inflated. */
public interface ToolbarActionListener {
    void actionPerformed(Toolbar toolbar);
}
