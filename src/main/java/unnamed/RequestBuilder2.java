/*
 * Self-typed generic base that lets subclasses clone themselves as their own type CHILD and holds
 * a transition factory starting as Transitions.getDefault().
 */
package unnamed;

public abstract class RequestBuilder2<CHILD extends RequestBuilder2<CHILD, TranscodeType>, TranscodeType>
        implements Cloneable {

    private Transition2<? super TranscodeType> transitionFactory = Transitions.getDefault();


    @Override
    protected Object clone() {
        return copy();
    }

    @SuppressWarnings("unchecked")
    protected final CHILD copy() {
        try {
            // Object.clone makes a shallow copy, so the copy shares the same transitionFactory
            // object.
            return (CHILD) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    final Transition2<? super TranscodeType> getTransitionFactory() {
        return transitionFactory;
    }
}
