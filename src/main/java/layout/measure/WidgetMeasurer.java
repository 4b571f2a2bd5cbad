/*
 * Measures a container's children through the container's MeasureCallback and lays the container
 * out again while match-constraint children keep changing size. When option 64 or 128 is enabled
 * and no child is in a chain or is a VirtualLayout, measure first tries the container's direct
 * solving. If that does not resolve both dimensions, it measures the children that need no solver,
 * collects the match-constraint children into measures, and runs a first layout pass. It then
 * remeasures those children and runs at most two more passes while any size, baseline, done flag
 * or VirtualLayout request changed. A single MeasureResult is reused by every measureWidget call.
 */
package layout.measure;

import java.util.ArrayList;

import core.MeasureCounters;
import core.Metrics;
import widgets.Barrier;
import widgets.ConstraintAnchor;
import widgets.ConstraintWidget;
import widgets.ConstraintWidgetContainer;
import widgets.Guideline;
import widgets.Helper;
import widgets.Optimizer;
import widgets.VirtualLayout;

/**
 * Measures the children of a container through its measure callback and runs
 * further solver passes while match-constraint children keep changing size.
 */
public class WidgetMeasurer
{
    static final int NONE = 0;
    /**
     * In measure, widthPadding and widthMeasuredDimension are compared against this value to
     * decide whether the container's width and height are exact.
     */
    static final int EXACT_FLAG = 1 << 30;
    static final int HIGH_BIT = 1 << 31;
    static final int UNKNOWN = -1;
    static final int WRAP_FLAG = -2;
    static final int WAIT_FLAG = -3;
    private static final int MAX_PASSES = 30;

    /**
     * runPass calls setPass and layout on this constructor-given container, and measure reads its
     * minimum sizes. Other steps use the container passed to measure as a parameter.
     */
    ConstraintWidgetContainer container;
    /**
     * Holds the children with at least one MATCH_CONSTRAINT dimension. collectMatchConstraints
     * rebuilds it on every measure call.
     */
    private final ArrayList<ConstraintWidget> measures = new ArrayList<>();
    /**
     * Shared by every measureWidget call. Each call fully rewrites the input fields before
     * invoking the callback.
     */
    private MeasureResult result = new MeasureResult();

    private static final boolean DEBUG = false;

    /**
     * Carries the widget's behaviours, size and pass into the callback, and the measured values
     * back out. UNSET, FIRST_PASS and SECOND_PASS are the values given to layoutPass.
     */
    public static class MeasureResult {

        public static int UNSET = 0;
        public static int FIRST_PASS = 1;
        public static int SECOND_PASS = 2;

        public ConstraintWidget.DimensionBehaviour horizontalBehavior;
        public ConstraintWidget.DimensionBehaviour verticalBehavior;

        public int width;
        public int height;
        public int baseline;
        public boolean measured;
        public boolean done;
        public int layoutPass;
        public int top;
        public int left;
    }

    /**
     * measure is called once per widget being measured. endPass is called once at the end of
     * measureWidgets.
     */
    public interface MeasureCallback
    {
        void measure(ConstraintWidget widget, MeasureResult result);

        void endPass();
    }

    public WidgetMeasurer(ConstraintWidgetContainer container)
    {
        this.container = container;
    }

    /**
     * Measures a widget through the callback and applies the result to it.
     *
     * @param measureCallback     The callback that measures the widget.
     * @param measure             The widget to measure.
     * @param measureStrategyPass The current measurement pass.
     * @return The done flag of the result after the callback ran.
     */
    private boolean measureWidget(
            MeasureCallback measureCallback,
            ConstraintWidget measure,
            int measureStrategyPass)
    {
        // Fills the shared result from the widget's current behaviours and size, and clears done
        // so only this callback can set it.
        result.horizontalBehavior = measure.getHorizontalDimensionBehaviour();
        result.verticalBehavior = measure.getVerticalDimensionBehaviour();
        result.width = measure.getWidth();
        result.height = measure.getHeight();
        result.done = false;
        result.layoutPass = measureStrategyPass;

        boolean horizontal = result.horizontalBehavior ==
            ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean vertical = result.verticalBehavior ==
            ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;

        boolean horizontalParentWrapContent =
                (horizontal)
                        && measure.dimensionRatio > 0;
        boolean verticalParentWrapContent =
                (vertical)
                        && measure.dimensionRatio > 0;

        // A MATCH_CONSTRAINT dimension with a positive dimensionRatio and a resolved default of 4
        // is reported to the callback as FIXED. For example, a horizontal MATCH_CONSTRAINT with
        // ratio 1.5 and resolvedMatchConstraintDefault[0] == 4 is reported with horizontalBehavior
        // FIXED.
        if (horizontalParentWrapContent
                && measure.resolvedMatchConstraintDefault[0] == 4) {
            result.horizontalBehavior = ConstraintWidget
                .DimensionBehaviour.FIXED;
        }
        if (verticalParentWrapContent
                && measure.resolvedMatchConstraintDefault[1] == 4) {
            result.verticalBehavior = ConstraintWidget
                .DimensionBehaviour.FIXED;
        }

        measureCallback.measure(measure, result);

        measure.setWidth(result.baseline);
        measure.setHeight(result.top);
        measure.setHasBaseline(result.measured);
        measure.setBaselineDistance(result.left);
        // The pass is reset so the shared result does not carry it into a later call. The returned
        // done flag is ORed into variablesChanged by measure, so a callback that sets it forces
        // another solver pass.
        result.layoutPass = MeasureResult.UNSET;
        return result.done;
    }

    /**
     * Measures each child whose size needs no solver. It skips guidelines, barriers and members of
     * a virtual layout. When option 64 is enabled, it also skips widgets whose horizontal and
     * vertical runs are both resolved.
     */
    private void measureWidgets(ConstraintWidgetContainer layout)
    {
        MeasureCallback callback = layout.getMeasurer();
        // Measure the children whose size is not left to the solver as a
        // match-constraint or ratio dimension.
        final int childCount = layout.children.size();
        boolean optimize = layout.optimizeFor(64);
        for (int i = 0; i < childCount; i++)
        {
            ConstraintWidget widget = layout.children.get(i);
            if (widget instanceof Guideline || widget instanceof Barrier)
            {
                continue;
            }

            /* Skip widgets that are part of a virtual layout */
            if (widget.isInVirtualLayout())
            {
                continue;
            }

            if (optimize)
            {
                WidgetRun hRun = widget.horizontalRun;
                if (hRun != null)
                {
                    WidgetRun vRun = widget.verticalRun;
                    if (vRun != null)
                    {
                        if (hRun.dimension.resolved && vRun.dimension.resolved)
                        {
                            continue;
                        }
                    }
                }
            }
            ConstraintWidget.DimensionBehaviour widthBehavior = widget.getDimensionBehaviour(0);
            ConstraintWidget.DimensionBehaviour heightBehavior = widget.getDimensionBehaviour(1);
            // Both dimensions are MATCH_CONSTRAINT, and neither default is 1.
            boolean isDimensionRatio = widthBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && widget.matchConstraintDefaultWidth != 1
                && heightBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && widget.matchConstraintDefaultHeight != 1;

            if (!isDimensionRatio && layout.optimizeFor(1)
                && !(widget instanceof VirtualLayout))
            {
                // With option 1, a widget whose width alone is MATCH_CONSTRAINT with default 0,
                // and which is not in a horizontal chain, is also left to the solver.
                if (widthBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.matchConstraintDefaultWidth == 0
                    && heightBehavior != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && !widget.isInHorizontalChain())
                {
                    isDimensionRatio = true;
                }
                if (heightBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.matchConstraintDefaultHeight == 0
                    && widthBehavior != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && !widget.isInHorizontalChain())
                {
                    isDimensionRatio = true;
                }
                // A single MATCH_CONSTRAINT dimension with a positive ratio is also skipped. For
                // example, width WRAP_CONTENT and height MATCH_CONSTRAINT with ratio 2 gives true.
                if ((widthBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    || heightBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                    && widget.dimensionRatio > 0)
                {
                    isDimensionRatio = true;
                }
            }

            if (isDimensionRatio)
            {
                continue;
            }

            // Measure the widget now.
            measureWidget(callback, widget, MeasureResult.UNSET);
            MeasureCounters counters = layout.metrics;
            if (counters != null)
            {
                counters.measuredWidgets++;
            }
        }
        // Called once even when every child was skipped.
        callback.endPass();
    }

    /**
     * Measures the children of the container, solving the layout directly where
     * the options allow it and running solver passes otherwise.
     *
     * @return Always 0.
     */
    public long measure(ConstraintWidgetContainer container,
                        int optionsDimensionMeasure,
                        int parentWidthMeasure, int parentHeightMeasure,
                        int widthPadding, int heightPadding, int widthMeasuredDimension,
                        int heightMeasuredDimension, int maxMeasureWidth, int maxMeasureHeight)
    {
        final MeasureCallback callback = container.getMeasurer();
        final int childCount = container.children.size();
        // Captured before any pass so that every runPass restarts the layout from the same size.
        final int startingWidth = container.getWidth();
        final int startingHeight = container.getHeight();

        // allSolved starts true only when option 128 or 64 is enabled. The first child that is in
        // a chain or is a VirtualLayout turns it off and ends the scan.
        boolean allSolved = Optimizer.enabled(optionsDimensionMeasure, 128)
            || Optimizer.enabled(optionsDimensionMeasure, 64);
        if (allSolved)
        {
            // see if we can optimize here...
            for (int i = 0; i < childCount; i++)
            {
                ConstraintWidget widget = container.children.get(i);
                ConstraintWidget.DimensionBehaviour horizontalBehavior = widget.getHorizontalDimensionBehaviour();
                ConstraintWidget.DimensionBehaviour verticalBehavior = widget.getVerticalDimensionBehaviour();

                boolean horizontalMatchConstraints =
                    horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                boolean verticalMatchConstraints =
                    verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                boolean horizontalDimensionRatio =
                    (horizontalMatchConstraints && verticalMatchConstraints)
                        && widget.getDimensionRatio() > 0;

                if (widget.isInHorizontalChain() && horizontalDimensionRatio)
                {
                    allSolved = false;
                    break;
                }
                if (widget.isInVerticalChain() && horizontalDimensionRatio)
                {
                    allSolved = false;
                    break;
                }
                if (widget instanceof VirtualLayout)
                {
                    allSolved = false;
                    break;
                }
                if (widget.isInHorizontalChain() || widget.isInVerticalChain())
                {
                    allSolved = false;
                    break;
                }
            }
        }
        if(allSolved)
        {
            MeasureCounters counters = Metrics.counters;
            if (counters != null) {
                counters.measures++;
            }
        }
        // Direct solving needs allSolved and either both dimensions exact or option 128. The
        // non-short-circuit & still gives the usual boolean result.
        boolean skip = allSolved
            & ((widthPadding == EXACT_FLAG && widthMeasuredDimension == EXACT_FLAG)
            || Optimizer.enabled(optionsDimensionMeasure, 128));
        boolean solved = false;
        int resolvedDimensions = 0;
        if (skip)
        {
            int w = Math.min(container.getMaxWidth(), heightPadding);
            int h = Math.min(container.getMaxHeight(), heightMeasuredDimension);
            // Each exact dimension that differs from the container's current size is set, and the
            // dependency graph is invalidated so the next solve sees the new size.
            if (widthPadding == EXACT_FLAG
                && container.getWidth() != w)
            {
                container.setWidth(w);
                container.invalidateGraph();
            }
            if (widthMeasuredDimension == EXACT_FLAG
                && container.getHeight() != h)
            {
                container.setHeight(h);
                container.invalidateGraph();
            }
            // With both dimensions exact, directMeasure resolves both at once, and
            // resolvedDimensions becomes 2.
            if (widthPadding == EXACT_FLAG
                && widthMeasuredDimension == EXACT_FLAG)
            {
                solved = container.directMeasure(Optimizer.enabled(optionsDimensionMeasure, 128));
                resolvedDimensions = 2;
            }
            else
            {
                boolean solveLinearSystem = Optimizer.enabled(optionsDimensionMeasure, 128);
                // Otherwise each exact orientation is solved separately and ANDed into view, so
                // any failure leaves solved false. resolvedDimensions counts the exact dimensions,
                // from 0 to 2. For example, with only the width exact and solving succeeding, the
                // result is solved true and resolvedDimensions 1, so the passes below still run.
                boolean view = container.directMeasureSetup(solveLinearSystem);
                if (widthPadding == EXACT_FLAG)
                {
                    boolean widthDone = container.directMeasureWithOrientation(solveLinearSystem, 0);
                    view = view & widthDone;
                    resolvedDimensions = 1;
                }
                if (widthMeasuredDimension == EXACT_FLAG)
                {
                    boolean widthDone = container.directMeasureWithOrientation(solveLinearSystem, 1);
                    view = view & widthDone;
                    resolvedDimensions++;
                }
                solved = view;
            }
            if (solved)
            {
                boolean widthDone = widthPadding == EXACT_FLAG;
                boolean heightDone = widthMeasuredDimension == EXACT_FLAG;
                container.markResolved(widthDone, heightDone);
            }
        }

        // Solver passes are needed unless direct solving succeeded for both dimensions.
        if (!solved || resolvedDimensions != 2)
        {
            // Keep the optimization level to restore it after the passes.
            int optimizations = container.getOptimizationLevel();

            // Measure the children that the solver does not size.
            if (childCount > 0)
            {
                measureWidgets(container);
            }

            collectMatchConstraints(container);
            final int matchConstraintCount = measures.size();
            if (childCount > 0)
            {
                // Pass 0 lays out the container at its starting size, with the fixed-size children
                // already measured.
                runPass(container, "First pass", 0, startingWidth, startingHeight);
            }
            if (matchConstraintCount > 0)
            {
                /* Track how far the children reach when the container wraps its content */
                boolean containerWrapsWidth =
                    container.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                boolean containerWrapsHeight =
                    container.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;

                // Each start size begins at the larger of the current size and the minimum size,
                // and grows as wrapped children reach past it.
                int startWidth = Math.max(container.getWidth(), this.container.getMinWidth());
                int startHeight = Math.max(container.getHeight(), this.container.getMinHeight());

                boolean variablesChanged = false;
                // VirtualLayouts in measures are measured once here with FIRST_PASS, before the
                // pass loop, which skips them.
                for (int i = 0; i < matchConstraintCount; i++)
                {
                    ConstraintWidget widget = measures.get(i);
                    if (widget instanceof VirtualLayout)
                    {
                        final int beforeWidth = widget.getWidth();
                        final int beforeHeight = widget.getHeight();
                        final boolean changed = measureWidget(callback, widget, MeasureResult.FIRST_PASS);

                        variablesChanged |= changed;
                        MeasureCounters counters = container.metrics;
                        if (counters != null)
                        {
                            counters.measuredMatchWidgets++;
                        }

                        final int measuredWidth = widget.getWidth();
                        final int measuredHeight = widget.getHeight();
                        if (measuredWidth != beforeWidth)
                        {
                            widget.setWidth(measuredWidth);
                            // For example, with startWidth 300, a widget whose right edge is 320
                            // and whose right margin is 8 raises startWidth to 328.
                            if (containerWrapsWidth && widget.getRight() > startWidth)
                            {
                                final int right = widget.getRight() + widget
                                    .getAnchor(ConstraintAnchor.Type.RIGHT).getMargin();
                                startWidth = Math.max(startWidth, right);
                            }
                            variablesChanged = true;
                        }
                        if (measuredHeight != beforeHeight)
                        {
                            widget.setHeight(measuredHeight);
                            if (containerWrapsHeight && widget.getBottom() > startHeight)
                            {
                                final int top = widget.getBottom() + widget
                                    .getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin();
                                startHeight = Math.max(startHeight, top);
                            }
                            variablesChanged = true;
                        }
                        // A VirtualLayout can request a solver pass even when its size did not
                        // change.
                        variablesChanged |= ((VirtualLayout) widget).needSolverPass();
                    }
                }
                int passes = 0;
                // Each iteration remeasures the match-constraint children and runs another pass
                // only if something changed. The first iteration measures with FIRST_PASS and the
                // second with SECOND_PASS, and the loop stops after pass 2. For example, a change
                // in both iterations runs pass 1 and then pass 2.
                while (passes < 2)
                {
                    for (int i = 0; i < matchConstraintCount; i++)
                    {
                        final ConstraintWidget widget = measures.get(i);
                        // Helpers other than VirtualLayout, and guidelines, are never remeasured
                        // here.
                        if ((widget instanceof Helper
                            && !(widget instanceof VirtualLayout))
                            || widget instanceof Guideline)
                        {
                            continue;
                        }

                        // Widgets that are gone are not measured.
                        if (widget.getVisibility() == 8)
                        {
                            continue;
                        }

                        // When direct solving was attempted, widgets whose two runs are already
                        // resolved keep their solved size. This relies on both runs being
                        // non-null.
                        if (skip)
                        {
                            WidgetRun matchHorizontal = widget.horizontalRun;
                            WidgetRun matchVertical = widget.verticalRun;

                            if (matchHorizontal.dimension.resolved && matchVertical.dimension.resolved)
                            {
                                continue;
                            }
                        }

                        if (widget instanceof VirtualLayout)
                        {
                            continue;
                        }

                        final int beforeWidth = widget.getWidth();
                        final int beforeHeight = widget.getHeight();
                        final int beforeBaseline = widget.getBaselineDistance();
                        final int measure = (passes == 1) ? MeasureResult.SECOND_PASS : MeasureResult.FIRST_PASS;
                        final boolean changed = measureWidget(callback, widget, measure);

                        variablesChanged |= changed;
                        MeasureCounters counters = container.metrics;
                        if (counters != null)
                        {
                            counters.measuredMatchWidgets++;
                        }

                        final int measuredWidth = widget.getWidth();
                        final int measuredHeight = widget.getHeight();
                        if (measuredWidth != beforeWidth)
                        {
                            widget.setWidth(measuredWidth);
                            if (containerWrapsWidth && widget.getRight() > startWidth)
                            {
                                final int right = widget.getRight() + widget
                                    .getAnchor(ConstraintAnchor.Type.RIGHT).getMargin();
                                startWidth = Math.max(startWidth, right);
                            }
                            variablesChanged = true;
                        }
                        if (measuredHeight != beforeHeight)
                        {
                            widget.setHeight(measuredHeight);
                            if (containerWrapsHeight && widget.getBottom() > startHeight)
                            {
                                final int top = widget.getBottom() + widget
                                    .getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin();
                                startHeight = Math.max(startHeight, top);
                            }
                            variablesChanged = true;
                        }
                        // A baseline shift alone also forces another pass, because aligned widgets
                        // depend on it.
                        if (widget.hasBaseline())
                        {
                            final int measuredBaseline = widget.getBaselineDistance();
                            if (beforeBaseline != measuredBaseline)
                            {
                                variablesChanged = true;
                            }
                        }
                    }
                    if (variablesChanged)
                    {
                        passes++;
                        runPass(container, "intermediate pass", passes, startingWidth, startingHeight);
                        // The flag is cleared so the next iteration only reports changes made
                        // after this pass.
                        variablesChanged = false;
                    }
                    else
                    {
                        break;
                    }
                }

            }

            container.setOptimizationLevel(optimizations);
        }
        return 0;
    }

    /**
     * Minimum sizes are zeroed while the starting width and height are set and then restored, so
     * the minimums are not in force while that size is applied. The pass number is set before
     * layout runs.
     */
    private void runPass(
            ConstraintWidgetContainer root,
            String type,
            int pass,
            int startingWidth,
            int startingHeight)
    {
        int minWidth = root.getMinWidth();
        int minHeight = root.getMinHeight();
        root.setMinWidth(0);
        root.setMinHeight(0);
        root.setWidth(startingWidth);
        root.setHeight(startingHeight);
        root.setMinWidth(minWidth);
        root.setMinHeight(minHeight);
        container.setPass(pass);
        container.layout();
    }

    /**
     * Rebuilds measures in child order with every child that has a MATCH_CONSTRAINT dimension,
     * then invalidates the container's graph.
     */
    public void collectMatchConstraints(ConstraintWidgetContainer container)
    {
        measures.clear();
        final int childCount = container.children.size();
        for (int i = 0; i < childCount; i++)
        {
            ConstraintWidget widget = container.children.get(i);
            ConstraintWidget.DimensionBehaviour horizontal = widget.getHorizontalDimensionBehaviour();
            ConstraintWidget.DimensionBehaviour vertical = widget.getVerticalDimensionBehaviour();
            if (horizontal == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                || vertical == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
            {
                measures.add(widget);
            }
        }
        container.invalidateGraph();
    }
}
