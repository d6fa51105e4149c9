/*
 * Callback for a tapped point: position, whether it is in a tour, and id.
 */
package com.is.wenktag.interfaces;

public interface OnPointClickListener  {

    void onClick(int pos, boolean isInTour, int id);
}
