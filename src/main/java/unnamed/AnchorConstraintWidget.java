/*
 * Widget holding one constraint anchor that acts as a guide line inside its parent: START_ANCHOR
 * when orientation is 1, END_ANCHOR otherwise, with the anchors list and every anchorArray slot
 * pointing at it. applyConstraints places the widget at the anchor's margin and stretches it along
 * the parent. addToSolver ties the anchor to two parent anchors through startMargin, endMargin or
 * bias, in that order of priority. setAnchorMargin raises needsUpdate, and addToSolver clears it
 * only once the anchor is resolved.
 */
package unnamed;

import java.util.ArrayList;

public final class AnchorConstraintWidget extends ConstraintWidget {
    /**
     * The single anchor of this widget; setOrientation replaces it, and the anchors list and
     * anchorArray are refilled with it at the same time.
     */
    public ConstraintAnchor anchor;
    /**
     * -1 means unset; the bias row is built only when both margins are also -1.
     */
    public float bias;
    public int endMargin;
    /**
     * Set by setAnchorMargin; addToSolver clears it only on the branch where the anchor is already
     * resolved.
     */
    public boolean needsUpdate;
    public int orientation;
    /**
     * -1 means unset; when set it takes priority over endMargin and bias in addToSolver.
     */
    public int startMargin;

    /**
     * Wires END_ANCHOR in directly for orientation 0, because setOrientation(0) returns early on
     * an unchanged orientation and would leave the inherited anchors in place.
     */
    public AnchorConstraintWidget() {
        this.bias = -1.0f;
        this.startMargin = -1;
        this.endMargin = -1;
        this.anchor = this.END_ANCHOR;
        this.needsUpdate = false;
        this.orientation = 0;
        // Drops the inherited anchors so the list holds only this widget's anchor.
        this.anchors.clear();
        this.anchors.add(this.anchor);
        int length = this.anchorArray.length;
        for (int i = 0; i < length; i++) {
            this.anchorArray[i] = this.anchor;
        }
    }

    @Override
    public final void applyConstraints(LinearSystem linearSystem, boolean optimizeMode) {
        if (this.parent != null) {
            ConstraintAnchor constraintAnchor = this.anchor;
            linearSystem.getClass();
            // Example: a margin of 40 with orientation 1 gives x 40, y 0 and a zero-width line as
            // tall as the parent.
            int margin = LinearSystem.getMargin(constraintAnchor);
            // Orientation 1 puts the margin in x and takes the parent's height with zero width.
            // Any other value puts it in y and takes the parent's width with zero height.
            if (this.orientation == 1) {
                this.x = margin;
                this.y = 0;
                setHeight(this.parent.getHeight());
                setWidth(0);
                return;
            }
            this.x = 0;
            this.y = margin;
            setWidth(this.parent.getWidth());
            setHeight(0);
        }
    }

    /**
     * Marks the widget so the next addToSolver takes the resolved-anchor branch and pins the guide
     * to this margin.
     */
    public final void setAnchorMargin(int margin) {
        this.anchor.setMargin(margin);
        this.needsUpdate = true;
    }

    public final void setOrientation(int orientation) {
        // An unchanged orientation is a no-op, so the anchors are rewired only on a real change.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            ArrayList arrayList = this.anchors;
            arrayList.clear();
            ConstraintAnchor constraintAnchor;
            if (this.orientation == 1) {
                constraintAnchor = this.START_ANCHOR;
                this.anchor = constraintAnchor;
            } else {
                constraintAnchor = this.END_ANCHOR;
                this.anchor = constraintAnchor;
            }
            arrayList.add(constraintAnchor);
            ConstraintAnchor[] constraintAnchors = this.anchorArray;
            int length = constraintAnchors.length;
            for (int i = 0; i < length; i++) {
                constraintAnchors[i] = this.anchor;
            }
        }
    }

    /**
     * Uses parent anchor types 2 and 4 with dimensionBehaviors[0], or 3 and 5 with
     * dimensionBehaviors[1] when orientation is 0, as begin, end and the parentWrapsContent flag,
     * then emits solver rows for the guide variable.
     */
    @Override
    public final void addToSolver(LinearSystem linearSystem, boolean optimizeMode) {
        ConstraintWidget parentWidget = this.parent;
        if (parentWidget != null) {
            ConstraintAnchor beginAnchor = parentWidget.getAnchor(2);
            ConstraintAnchor endAnchor = parentWidget.getAnchor(4);
            ConstraintWidget horizontalParent = this.parent;
            boolean parentWrapsContent;
            if (horizontalParent != null && horizontalParent.dimensionBehaviors[0] == 2) {
                parentWrapsContent = true;
            } else {
                parentWrapsContent = false;
            }
            if (this.orientation == 0) {
                beginAnchor = parentWidget.getAnchor(3);
                endAnchor = parentWidget.getAnchor(5);
                ConstraintWidget verticalParent = this.parent;
                parentWrapsContent = verticalParent != null && verticalParent.dimensionBehaviors[1] == 2;
            }
            // A resolved anchor fixes the guide variable to its margin as a constant and skips the
            // margin and bias rows below; an unresolved one falls through with needsUpdate still
            // true.
            if (this.needsUpdate) {
                ConstraintAnchor constraintAnchor = this.anchor;
                if (constraintAnchor.resolved) {
                    SolverVariable guideVariable = linearSystem.createObjectVariable(constraintAnchor);
                    linearSystem.addConstant(guideVariable, this.anchor.getMargin());
                    if (this.startMargin != -1) {
                        if (parentWrapsContent) {
                            linearSystem.addEquality(linearSystem.createObjectVariable(endAnchor), guideVariable, 0, 5);
                        }
                    } else if (this.endMargin != -1 && parentWrapsContent) {
                        SolverVariable endVariable = linearSystem.createObjectVariable(endAnchor);
                        linearSystem.addEquality(guideVariable, linearSystem.createObjectVariable(beginAnchor), 0, 5);
                        linearSystem.addEquality(endVariable, guideVariable, 0, 5);
                    }
                    this.needsUpdate = false;
                    return;
                }
            }
            // The guide gets a greater-than row against the begin variable with startMargin as the
            // margin.
            if (this.startMargin != -1) {
                SolverVariable guideVariable = linearSystem.createObjectVariable(this.anchor);
                SolverVariable beginVariable = linearSystem.createObjectVariable(beginAnchor);
                linearSystem.addGreaterThan(guideVariable, beginVariable, this.startMargin, 8);
                if (parentWrapsContent) {
                    linearSystem.addEquality(linearSystem.createObjectVariable(endAnchor), guideVariable, 0, 5);
                }
            } else if (this.endMargin != -1) {
                SolverVariable guideVariable = linearSystem.createObjectVariable(this.anchor);
                SolverVariable endVariable = linearSystem.createObjectVariable(endAnchor);
                // The end margin is passed negated, so an endMargin of 16 becomes -16 against the
                // end variable.
                linearSystem.addGreaterThan(guideVariable, endVariable, -this.endMargin, 8);
                if (parentWrapsContent) {
                    linearSystem.addEquality(guideVariable, linearSystem.createObjectVariable(beginAnchor), 0, 5);
                    linearSystem.addEquality(endVariable, guideVariable, 0, 5);
                }
            } else if (this.bias != -1.0f) {
                SolverVariable guideVariable = linearSystem.createObjectVariable(this.anchor);
                SolverVariable endVariable = linearSystem.createObjectVariable(endAnchor);
                float bias = this.bias;
                ArrayRow createRow = linearSystem.createRow();
                createRow.variables.put(guideVariable, -1.0f);
                createRow.variables.put(endVariable, bias);
                linearSystem.addConstraint(createRow);
            }
        }
    }

    /**
     * Maps type through StringConcat.toAnchorIndex: indices 1 and 3 return the anchor only at
     * orientation 1, indices 2 and 4 only at orientation 0, and any other index returns null.
     */
    @Override
    public final ConstraintAnchor getAnchor(int type) {
        int anchorIndex = StringConcat.toAnchorIndex(type);
        if (anchorIndex != 1) {
            if (anchorIndex != 3) {
                if (anchorIndex != 2) {
                    if (anchorIndex != 4) {
                        return null;
                    }
                }
                if (this.orientation == 0) {
                    return this.anchor;
                }
                return null;
            }
        }
        if (this.orientation == 1) {
            return this.anchor;
        }
        return null;
    }

    @Override
    public final boolean hasPendingUpdate() {
        return this.needsUpdate;
    }

    @Override
    public final boolean isNeedsUpdate() {
        return this.needsUpdate;
    }

    @Override
    public final boolean isResolvable() {
        return true;
    }
}
