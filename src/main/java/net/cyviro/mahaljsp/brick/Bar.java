/*
 * A green 100 by 20 paddle that App moves and Ball reads.
 */
package net.cyviro.mahaljsp.brick;

import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class Bar extends Rectangle {

    public Bar(){
        setWidth(100);
        setHeight(20);
        setFill(Color.GREEN);
    }
}
