/*
 * Concrete ChangeProvMessageBase message whose accept calls the matching visit overload.
 */
package de.evdanor.rritoolkit.message;

public class ChangeProvAuthInfoMessage extends ChangeProvMessageBase {

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

}
