/*
 * AbstractResponse typed with Drawing, giving Jackson a concrete class to fill.
 */
package net._1am.android.drawing.core.model.response;

import net._1am.android.drawing.core.model.Drawing;

public class DrawingResponse extends AbstractResponse<Drawing> {

}
