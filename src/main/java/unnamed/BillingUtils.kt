/*
 * Holds helpers for a subscription status check, plus a chain-constraint step for a layout solver
 * and a pair of nested trace helpers. BillingStateContent shows PlaceholderScreen while the state
 * is BillingCheckLoading and starts an effect keyed on the context. Once the state is a
 * BillingCheckResult, it shows PurchaseDialogContent instead. queryPurchaseStatus connects a
 * billing client, queries "subs" purchases and then product details, and turns every outcome,
 * including exceptions, into a BillingCheckResult with a plain-text report. applyChainConstraints
 * walks each chain twice: it first links widgets and caches counts on the chain, then posts
 * equations to the yf2 system. beginTraceNested and endTraceNested must be called in matching
 * pairs on the same c97.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Trace
import android.text.TextUtils
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

object BillingUtils {

    @JvmField
    val firstContentLambda = jd0(1661632444, false, qd0(6))

    @JvmField
    val secondContentLambda = jd0(842913884, false, qd0(7))

    @JvmField
    val thirdContentLambda = jd0(-1739716407, false, qd0(8))

    @Composable
    fun PlaceholderScreen() {
        // remember keeps the same uq2 instance across recompositions, so rw6.a is not handed a new
        // handler object each time.
        val onDismiss = remember { uq2(15) }
        // Arguments are positional: the dismiss handler goes first, fz5 values fill the second,
        // fourth and fifth slots, and null or 0L fills the rest. PurchaseDialogContent uses the
        // same slot layout.
        rw6.a(onDismiss, fz5.a, null, fz5.b, fz5.c, null, 0L, 0L, 0L, 0L, null)
    }

    @Composable
    fun PurchaseDialogContent(result: BillingCheckResult, onDismiss: pm1) {
        // Reads the Context from f9.b during composition; the x40 content below captures it along
        // with result and onDismiss.
        val context: Context = f9.b.current
        // Same slot layout as PlaceholderScreen, but slots two, four and five are u16.e wrappers,
        // each keyed by a fixed integer, around content objects built from onDismiss, result and
        // context.
        rw6.a(
            onDismiss,
            u16.e(-1174780232, y40(onDismiss, 2)),
            null,
            u16.e(-1681079756, ma(result, 21)),
            u16.e(-733912813, x40(result, onDismiss, context)),
            null,
            0L,
            0L,
            0L,
            0L,
            null
        )
    }

    @Composable
    fun BillingStateContent(billingState: BillingCheckState, onAction: rm1) {
        val context: Context = f9.b.current
        // Backticks are needed because is is a Kotlin keyword; the check is computed once and used
        // by both branches below.
        val `is`: Boolean = billingState is BillingCheckLoading
        if (`is`) {
            // Keyed on context, so the t object holding onAction and context is rebuilt only when
            // the context changes. The e16.g call sits inside the loading branch, so it stays in
            // composition only while the state is loading.
            val effect = remember(context) { t(onAction, context, null, 18) }
            e16.g(effect, b25.a)
        }
        // A state that is neither BillingCheckLoading nor BillingCheckResult matches no branch and
        // composes nothing.
        if (`is`) {
            PlaceholderScreen()
        } else if (billingState is BillingCheckResult) {
            // remember has no key here, so the u94 wrapper keeps the onAction captured on first
            // composition for as long as this branch stays composed.
            val onDismiss = remember { u94(onAction, 2) }
            PurchaseDialogContent(billingState, onDismiss)
        }
    }

    /**
     * Orientation 0 reads the chain count and array from container.z0 and C0 and uses anchor
     * offset 0. Any other value reads A0 and B0 and uses offset 2. Anchors Q[offset] and Q[offset
     * + 1] then act as the begin and end pair for that axis throughout the method.
     */
    fun applyChainConstraints(container: gi0, system: yf2, chainList: ArrayList<*>?, orientation: Int) {
        val chainCount: Int
        val chains: Array<o40>
        val offset: Int
        if (orientation == 0) {
            chainCount = container.z0
            chains = container.C0
            offset = 0
        } else {
            chainCount = container.A0
            chains = container.B0
            offset = 2
        }

        for (chainIndex in 0 until chainCount) {
            val chain = chains[chainIndex]
            val first = chain.a
            val firstAnchors = first.Q

            if (!chain.q) {
                // First pass: link the visible widgets and collect the match-constraint ones
                val chainOrientation = if (chain.l) 1 else 0
                val anchorOffset = chainOrientation shl 1
                var widget: fi0 = first
                var previous: fi0 = widget
                var done = false
                while (!done) {
                    // i counts every widget reached by the walk, including those whose g0 is 8,
                    // while j below counts only the matched ones; the second pass compares the
                    // two.
                    chain.i++
                    val anchors = widget.Q
                    // Both links are cleared before relinking, so stale m0 or l0 entries from an
                    // earlier layout cannot survive for this axis.
                    widget.m0[chainOrientation] = null
                    widget.l0[chainOrientation] = null
                    // Widgets whose g0 is 8 are not recorded in b, d or any counter, but they
                    // still get an m0 link from the previous widget below.
                    if (widget.g0 != 8) {
                        widget.j(chainOrientation)
                        anchors[anchorOffset].e()
                        anchors[anchorOffset + 1].e()
                        anchors[anchorOffset].e()
                        anchors[anchorOffset + 1].e()
                        // b is set once, to the first widget whose g0 is not 8. d is overwritten
                        // on each such widget, so after the loop it holds the last one.
                        if (chain.b == null) {
                            chain.b = widget
                        }
                        chain.d = widget
                        val behaviour = widget.p0[chainOrientation]
                        // Only behaviour 3 with match type 0, 2 or 3 counts toward j, and only
                        // positive weights add to k. For example, weights 1, 2 and -1 give j = 3
                        // and k = 3.
                        if (behaviour == 3) {
                            val matchType = widget.t[chainOrientation]
                            if (matchType == 0 || matchType == 3 || matchType == 2) {
                                chain.j++
                                val weight = widget.k0[chainOrientation]
                                if (weight > 0.0f) {
                                    chain.k += weight
                                }
                                // Only match types 0 and 3 enter the h list. A negative weight
                                // sets n and any other sets o; p becomes true later only when the
                                // list holds both kinds.
                                if (widget.g0 != 8 && behaviour == 3 && (matchType == 0 || matchType == 3)) {
                                    if (weight < 0.0f) {
                                        chain.n = true
                                    } else {
                                        chain.o = true
                                    }
                                    var weightedWidgets = chain.h
                                    if (weightedWidgets == null) {
                                        weightedWidgets = ArrayList()
                                        chain.h = weightedWidgets
                                    }
                                    weightedWidgets.add(widget)
                                }
                                // f keeps the first matched widget and g the latest. Each new
                                // match is linked from the previous one through l0, forming a list
                                // of matched widgets only.
                                if (chain.f == null) {
                                    chain.f = widget
                                }
                                val lastMatched = chain.g
                                if (lastMatched != null) {
                                    lastMatched.l0[chainOrientation] = widget
                                }
                                chain.g = widget
                            }
                        }
                    }
                    // On the first iteration previous and widget are the same object, so the
                    // chain's first widget never links to itself through m0.
                    if (previous !== widget) {
                        previous.m0[chainOrientation] = widget
                    }
                    // A neighbour is accepted only when its begin anchor points back at this
                    // widget. A one-way connection ends the walk, leaving widget as the chain's
                    // last element.
                    val nextAnchor = anchors[anchorOffset + 1].f
                    var next: fi0? = null
                    if (nextAnchor != null) {
                        val candidate = nextAnchor.d
                        val backTarget = candidate.Q[anchorOffset].f
                        if (backTarget != null && backTarget.d === widget) {
                            next = candidate
                        }
                    }
                    if (next == null) {
                        next = widget
                        done = true
                    }
                    previous = widget
                    widget = next
                }
                val firstVisibleWidget = chain.b
                if (firstVisibleWidget != null) {
                    firstVisibleWidget.Q[anchorOffset].e()
                }
                val lastVisibleWidget = chain.d
                if (lastVisibleWidget != null) {
                    lastVisibleWidget.Q[anchorOffset + 1].e()
                }
                // c is always the last widget reached, whatever its g0. The head e is that last
                // widget only when the chain's axis is 0 and m is set; otherwise it is the first
                // widget. The head supplies style and bias in the second pass.
                chain.c = widget
                if (chainOrientation == 0 && chain.m) {
                    chain.e = widget
                } else {
                    chain.e = first
                }
                chain.p = chain.o && chain.n
            }
            chain.q = true

            // The second pass runs for every chain when chainList is null; otherwise it runs only
            // for chains whose first widget appears in the list.
            if (chainList == null || chainList.contains(first)) {
                val last = chain.c
                val firstVisible: fi0? = chain.b
                var lastVisible: fi0? = chain.d
                val head = chain.e
                var totalWeight = chain.k
                val containerAnchors = container.Q
                val isWrapContent = container.p0[orientation] == 2
                // The style comes from head.i0 or head.j0 depending on the orientation parameter.
                // Value 0 selects spread, 1 spread inside and 2 packed; any other value selects
                // none of the three layouts below.
                val chainStyle = if (orientation == 0) head.i0 else head.j0
                val isChainSpread = chainStyle == 0
                val isChainSpreadInside = chainStyle == 1
                val isChainPacked = chainStyle == 2

                var targetWidget: fi0 = first
                var done = false
                // The second walk follows the same mutual-link test as the first, but uses the
                // orientation parameter's offset rather than chainOrientation's.
                while (!done) {
                    val mList = targetWidget.Q
                    val mDimensionBehaviours = targetWidget.p0
                    val begin = mList[offset]
                    // Strength starts at 1 for packed chains and 4 otherwise. It rises to 8 for
                    // packed widgets other than the first widget and the first visible one, and
                    // becomes 5 for match-constrained widgets in non-packed chains.
                    var strength = if (isChainPacked) 1 else 4
                    var margin = begin.e()
                    val isMatchConstrain = mDimensionBehaviours[orientation] == 3 && targetWidget.t[orientation] == 0
                    val beginTarget = begin.f
                    // Widgets after the first add their begin target's own margin. For example, a
                    // begin margin of 8 and a target margin of 4 give 12.
                    if (beginTarget != null && targetWidget !== first) {
                        margin = beginTarget.e() + margin
                    }
                    if (isChainPacked && targetWidget !== first && targetWidget !== firstVisible) {
                        strength = 8
                    }
                    val target = begin.f
                    // Each begin anchor with a target gets a system.f call with strength 6 for the
                    // first visible widget and 8 for the others, followed by a system.e call with
                    // the computed strength.
                    if (target != null) {
                        if (targetWidget === firstVisible) {
                            system.f(begin.i, target.i, margin, 6)
                        } else {
                            system.f(begin.i, target.i, margin, 8)
                        }
                        if (isMatchConstrain && !isChainPacked) {
                            strength = 5
                        }
                        val finalStrength =
                            if (targetWidget === firstVisible && isChainPacked && targetWidget.S[orientation]) 5 else strength
                        system.e(begin.i, begin.f.i, margin, finalStrength)
                    }
                    // When the container's p0 for this axis is 2, each widget's begin is tied to
                    // the container's begin with strength 8. A widget whose g0 is not 8 and whose
                    // behaviour is 3 also gets its end tied to its begin at zero margin with
                    // strength 5.
                    if (isWrapContent) {
                        if (targetWidget.g0 != 8 && mDimensionBehaviours[orientation] == 3) {
                            system.f(mList[offset + 1].i, mList[offset].i, 0, 5)
                        }
                        system.f(mList[offset].i, containerAnchors[offset].i, 0, 8)
                    }
                    val nextAnchor = mList[offset + 1].f
                    var nextWidget: fi0? = null
                    if (nextAnchor != null) {
                        val candidate = nextAnchor.d
                        val backTarget = candidate.Q[offset].f
                        if (backTarget != null && backTarget.d === targetWidget) {
                            nextWidget = candidate
                        }
                    }
                    if (nextWidget != null) {
                        targetWidget = nextWidget
                    } else {
                        done = true
                    }
                }

                // Closing equations are added only when the chain's last widget has an end target.
                // The system.g call always follows, with the end margin negated and strength 6.
                if (lastVisible != null) {
                    if (last.Q[offset + 1].f != null) {
                        val end = lastVisible.Q[offset + 1]
                        if (lastVisible.p0[orientation] == 3 && lastVisible.t[orientation] == 0 &&
                            !isChainPacked && end.f.d === container) {
                            system.e(end.i, end.f.i, -end.e(), 5)
                        } else if (isChainPacked) {
                            if (end.f.d === container) {
                                system.e(end.i, end.f.i, -end.e(), 4)
                            }
                        }
                        system.g(end.i, last.Q[offset + 1].f.i, -end.e(), 6)
                    }
                }

                // With wrap content, the container's end is tied to the last widget's end by that
                // anchor's margin, at strength 8.
                if (isWrapContent) {
                    val lastEnd = last.Q[offset + 1]
                    system.f(containerAnchors[offset + 1].i, lastEnd.i, lastEnd.e(), 8)
                }

                // Weight equations need at least two widgets in h, because each equation relates a
                // widget to the previous weighted one.
                val h = chain.h
                if (h != null) {
                    val count = h.size
                    if (count > 1) {
                        // n set with p unset means every listed widget has a negative weight. In
                        // that case the total becomes the match count j, and each negative weight
                        // is treated as 1 below.
                        if (chain.n && !chain.p) {
                            totalWeight = chain.j.toFloat()
                        }
                        var weightedWidget: fi0? = null
                        var previousWeight = 0.0f
                        for (index in 0 until count) {
                            val currentWidget = h[index] as fi0
                            val anchors3 = currentWidget.Q
                            var tempBias = currentWidget.k0[orientation]
                            // In a chain with both negative and non-negative weights, a
                            // negative-weight widget only gets a zero-margin strength-4 equation
                            // between its end and begin, and is left out of the ratio rows.
                            if (tempBias < 0.0f) {
                                if (chain.p) {
                                    system.e(anchors3[offset + 1].i, anchors3[offset].i, 0, 4)
                                    continue
                                }
                                tempBias = 1.0f
                            }
                            val weightSign = if (tempBias > 0.0f) 1 else if (tempBias == 0.0f) 0 else -1
                            // A zero weight pins the widget's end to its begin at zero margin with
                            // strength 8, and it does not become the previous weighted widget.
                            if (weightSign == 0) {
                                system.e(anchors3[offset + 1].i, anchors3[offset].i, 0, 8)
                            } else {
                                // Each nonzero-weight widget after the first is paired with the
                                // previous nonzero one through one row from system.l, whose b is
                                // set to 0.
                                if (weightedWidget != null) {
                                    val previousAnchors = weightedWidget.Q
                                    val previousLeftAnchor = previousAnchors[offset].i
                                    val previousRightAnchor = previousAnchors[offset + 1].i
                                    val currentLeftAnchor = anchors3[offset].i
                                    val currentRightAnchor = anchors3[offset + 1].i
                                    val equalLine = system.l()
                                    equalLine.b = 0.0f
                                    // With previous weight 1, current weight 2 and total 3, c3 =
                                    // (1/3)/(2/3) = 0.5. The row becomes prevLeft - prevRight +
                                    // 0.5 currentRight - 0.5 currentLeft. Equal weights, or a
                                    // total of 0, use coefficient 1 on all four terms.
                                    if (totalWeight != 0.0f && previousWeight != tempBias) {
                                        val variables = equalLine.d
                                        if (previousWeight == 0.0f) {
                                            variables.g(previousLeftAnchor, 1.0f)
                                            equalLine.d.g(previousRightAnchor, -1.0f)
                                        } else if (weightSign == 0) {
                                            variables.g(currentLeftAnchor, 1.0f)
                                            equalLine.d.g(currentRightAnchor, -1.0f)
                                        } else {
                                            val c3 = previousWeight / totalWeight / (tempBias / totalWeight)
                                            variables.g(previousLeftAnchor, 1.0f)
                                            equalLine.d.g(previousRightAnchor, -1.0f)
                                            equalLine.d.g(currentRightAnchor, c3)
                                            equalLine.d.g(currentLeftAnchor, -c3)
                                        }
                                    } else {
                                        equalLine.d.g(previousLeftAnchor, 1.0f)
                                        equalLine.d.g(previousRightAnchor, -1.0f)
                                        equalLine.d.g(currentRightAnchor, 1.0f)
                                        equalLine.d.g(currentLeftAnchor, -1.0f)
                                    }
                                    // Each row is handed to system.c as soon as its coefficients
                                    // are set, one row per consecutive pair of weighted widgets.
                                    system.c(equalLine)
                                }
                                previousWeight = tempBias
                                weightedWidget = currentWidget
                            }
                        }
                    }
                }

                // A single visible widget, or any packed chain, gets one system.b call that spans
                // from the first visible begin to the last end target. It uses the head's d0 or e0
                // bias and strength 7.
                if (firstVisible != null && (firstVisible === lastVisible || isChainPacked)) {
                    val begin = firstAnchors[offset]
                    // end starts at the last widget's end anchor, and its target is read before
                    // end is replaced by the last visible widget's end, so endTarget still comes
                    // from the last widget.
                    var end = last.Q[offset + 1]
                    val beginTarget: hf4? = begin.f?.i
                    val endTarget: hf4? = end.f?.i
                    val firstBegin = firstVisible.Q[offset]
                    if (lastVisible != null) {
                        end = lastVisible.Q[offset + 1]
                    }
                    if (beginTarget != null && endTarget != null) {
                        val bias = if (orientation == 0) head.d0 else head.e0
                        val beginMargin = firstBegin.e()
                        val endMargin = end.e()
                        system.b(firstBegin.i, beginTarget, beginMargin, bias, endTarget, end.i, endMargin, 7)
                    }
                } else {
                    // In a spread chain, each visible widget is placed midway (0.5) between the
                    // previous visible end and the next visible begin. Strength is 8 when every
                    // widget visited was matched, for example i = 3 and j = 3, and 5 otherwise.
                    if (isChainSpread && firstVisible != null) {
                        val matchCount = chain.j
                        val applyFixedEquality = matchCount > 0 && chain.i == matchCount
                        var current: fi0? = firstVisible
                        var previousVisible: fi0 = firstVisible
                        while (true) {
                            val previousAnchors = previousVisible.Q
                            // previousAnchors is read before the null check, so it still refers to
                            // the last widget whose g0 was not 8 when the loop exits.
                            if (current == null) {
                                break
                            }
                            val currentAnchors = current.Q
                            var next = current.m0[orientation]
                            // Gone widgets are skipped
                            while (next != null && next.g0 == 8) {
                                next = next.m0[orientation]
                            }
                            // A widget that has no following visible widget and is not lastVisible
                            // gets no equation.
                            if (next != null || current === lastVisible) {
                                val begin = currentAnchors[offset]
                                val beginVariable = begin.i
                                var beginTarget: hf4? = begin.f?.i
                                // Widgets after the first visible one start from the previous
                                // visible widget's end. The first visible widget starts from the
                                // begin target of the chain's first widget, which skips any
                                // leading widgets whose g0 is 8.
                                if (previousVisible !== current) {
                                    beginTarget = previousAnchors[offset + 1].i
                                } else if (current === firstVisible) {
                                    beginTarget = firstAnchors[offset].f?.i
                                }
                                val beginMargin = begin.e()
                                var endMargin = currentAnchors[offset + 1].e()
                                val nextAnchor: eh0?
                                val endTarget: hf4?
                                if (next != null) {
                                    nextAnchor = next.Q[offset]
                                    endTarget = nextAnchor.i
                                } else {
                                    // For the last visible widget, the end target comes from the
                                    // chain's last widget, so trailing widgets whose g0 is 8 are
                                    // stepped over.
                                    nextAnchor = last.Q[offset + 1].f
                                    endTarget = nextAnchor?.i
                                }
                                val endVariable = currentAnchors[offset + 1].i
                                if (nextAnchor != null) {
                                    endMargin += nextAnchor.e()
                                }
                                var margin = previousAnchors[offset + 1].e() + beginMargin
                                if (beginVariable != null && beginTarget != null && endTarget != null && endVariable != null) {
                                    // The outer ends use only the widget's own margin, dropping
                                    // the neighbour margins added above.
                                    if (current === firstVisible) {
                                        margin = firstVisible.Q[offset].e()
                                    }
                                    if (current === lastVisible) {
                                        endMargin = current.Q[offset + 1].e()
                                    }
                                    system.b(
                                        beginVariable,
                                        beginTarget,
                                        margin,
                                        0.5f,
                                        endTarget,
                                        endVariable,
                                        endMargin,
                                        if (applyFixedEquality) 8 else 5
                                    )
                                }
                            }
                            // previousVisible advances only past widgets whose g0 is not 8, so
                            // skipped widgets never become a begin target.
                            if (current.g0 != 8) {
                                previousVisible = current
                            }
                            current = next
                        }
                    }
                    // Spread inside places only the interior widgets inside this loop; the first
                    // and last visible widgets are tied to the chain's ends after it.
                    if (isChainSpreadInside && firstVisible != null) {
                        val matchCount = chain.j
                        val applyFixedEquality = matchCount > 0 && chain.i == matchCount
                        var previousVisible: fi0 = firstVisible
                        var current: fi0? = firstVisible
                        while (true) {
                            val previousAnchors = previousVisible.Q
                            if (current == null) {
                                break
                            }
                            val currentAnchors = current.Q
                            var next = current.m0[orientation]
                            while (next != null && next.g0 == 8) {
                                next = next.m0[orientation]
                            }
                            // Interior means neither first nor last visible and followed by a
                            // visible widget. A widget followed directly by lastVisible takes the
                            // null branch, so its end target is lastVisible's begin.
                            if (current !== firstVisible && current !== lastVisible && next != null) {
                                if (next === lastVisible) {
                                    next = null
                                }
                                val begin = currentAnchors[offset]
                                val beginVariable = begin.i
                                val beginTarget = previousAnchors[offset + 1].i
                                val beginMargin = begin.e()
                                var endMargin = currentAnchors[offset + 1].e()
                                val nextAnchor: eh0?
                                val endTarget: hf4?
                                val endVariable: hf4?
                                if (next != null) {
                                    nextAnchor = next.Q[offset]
                                    endTarget = nextAnchor.i
                                    endVariable = nextAnchor.f?.i
                                } else {
                                    nextAnchor = lastVisible!!.Q[offset]
                                    endTarget = nextAnchor?.i
                                    endVariable = currentAnchors[offset + 1].i
                                }
                                if (nextAnchor != null) {
                                    endMargin += nextAnchor.e()
                                }
                                val margin = previousAnchors[offset + 1].e() + beginMargin
                                // Interior widgets use strength 8 when every visited widget was
                                // matched and 4 otherwise, which is weaker than the 5 used in
                                // spread chains.
                                val finalStrength = if (applyFixedEquality) 8 else 4
                                if (beginVariable != null && beginTarget != null && endTarget != null && endVariable != null) {
                                    system.b(beginVariable, beginTarget, margin, 0.5f, endTarget, endVariable, endMargin, finalStrength)
                                }
                            }
                            if (current.g0 != 8) {
                                previousVisible = current
                            }
                            current = next
                        }
                        // The first visible begin and the last visible end are each tied to the
                        // chain's outer targets at strength 5. A chain with a single visible
                        // widget is instead centred at 0.5 between both targets.
                        val begin = firstVisible.Q[offset]
                        val beginTarget = firstAnchors[offset].f
                        val end = lastVisible!!.Q[offset + 1]
                        val endTarget = last.Q[offset + 1].f
                        if (beginTarget != null) {
                            if (firstVisible !== lastVisible) {
                                system.e(begin.i, beginTarget.i, begin.e(), 5)
                            } else if (endTarget != null) {
                                system.b(begin.i, beginTarget.i, begin.e(), 0.5f, end.i, endTarget.i, end.e(), 5)
                            }
                        }
                        if (endTarget != null && firstVisible !== lastVisible) {
                            system.e(end.i, endTarget.i, -end.e(), 5)
                        }
                    }
                }

                // With at least two visible widgets in a spread or spread-inside chain, one more
                // centred system.b call at strength 5 spans from the first visible begin to the
                // chain's end target.
                if ((isChainSpread || isChainSpreadInside) && firstVisible != null && firstVisible !== lastVisible) {
                    val firstVisibleAnchors = firstVisible.Q
                    val begin = firstVisibleAnchors[offset]
                    if (lastVisible == null) {
                        lastVisible = firstVisible
                    }
                    val lastVisibleAnchors = lastVisible.Q
                    var end = lastVisibleAnchors[offset + 1]
                    val beginTarget: hf4? = begin.f?.i
                    var endTarget: hf4? = end.f?.i
                    // When widgets whose g0 is 8 follow the last visible one, the end target comes
                    // from the chain's last widget instead.
                    if (last !== lastVisible) {
                        endTarget = last.Q[offset + 1].f?.i
                    }
                    if (firstVisible === lastVisible) {
                        end = firstVisibleAnchors[offset + 1]
                    }
                    if (beginTarget != null && endTarget != null) {
                        val beginMargin = begin.e()
                        val endMargin = lastVisibleAnchors[offset + 1].e()
                        system.b(begin.i, beginTarget, beginMargin, 0.5f, endTarget, end.i, endMargin, 5)
                    }
                }
            }
        }
    }

    /**
     * Maps codes -3 to 8 and 12 to fixed names. Any other value, such as 9, 10, 11 or 13, returns
     * "UNKNOWN". The report builders below print the name followed by the raw number.
     */
    fun responseCodeToString(code: Int): String {
        return when (code) {
            -3 -> "SERVICE_TIMEOUT"
            -2 -> "FEATURE_NOT_SUPPORTED"
            -1 -> "SERVICE_DISCONNECTED"
            0 -> "OK"
            1 -> "USER_CANCELED"
            2 -> "SERVICE_UNAVAILABLE"
            3 -> "BILLING_UNAVAILABLE"
            4 -> "ITEM_UNAVAILABLE"
            5 -> "DEVELOPER_ERROR"
            6 -> "ERROR"
            7 -> "ITEM_ALREADY_OWNED"
            8 -> "ITEM_NOT_OWNED"
            12 -> "NETWORK_ERROR"
            else -> "UNKNOWN"
        }
    }

    /**
     * The xy3 object receives the continuation and is passed to billingClient.m. The coroutine
     * stays suspended until that continuation is resumed, and the value it resumes with becomes
     * the mw result.
     */
    suspend fun startConnectionAndAwait(billingClient: gw): mw {
        return suspendCancellableCoroutine { continuation ->
            billingClient.m(xy3(continuation, 18))
        }
    }

    /**
     * index is returned unchanged when key is null, when c() is zero, or when index is in range
     * and d(index) still equals key. Otherwise the key is looked up through d.g, and -1 falls back
     * to index. For example, a key found at 0 but passed with index 2 returns 0.
     */
    fun indexForKey(index: Int, itemProvider: xc2, key: Any?): Int {
        if (key != null && itemProvider.c() != 0 &&
            (index >= itemProvider.c() || key != itemProvider.d(index))) {
            val keyIndex = itemProvider.d.g(key)
            if (keyIndex != -1) {
                return keyIndex
            }
        }
        return index
    }

    fun formatPurchases(purchaseList: List<*>): String {
        // An empty list returns a single fixed sentence without the count header.
        if (purchaseList.isEmpty()) {
            return "No purchases returned by Google Play."
        }
        val formattedPurchases = StringBuilder("Purchases found: ${purchaseList.size}")
        formattedPurchases.append('\n')
        purchaseList.forEachIndexed { index, item ->
            val purchase = item as gn3
            formattedPurchases.append('\n')
            formattedPurchases.appendLine("--- Purchase ${index + 1} ---")
            val productIds = purchase.c()
            val raw: JSONObject = purchase.c
            formattedPurchases.appendLine("Products: " + ja0.G(productIds, null, null, null, null, 63))
            val rawState = purchase.a()
            // a() is mapped as 0, 1 or 2; any other value shows the raw number, for example
            // "UNKNOWN (5)".
            val stateString = when (rawState) {
                0 -> "UNSPECIFIED"
                1 -> "PURCHASED"
                2 -> "PENDING"
                else -> "UNKNOWN ($rawState)"
            }
            formattedPurchases.appendLine("State: " + stateString)
            // optBoolean falls back to true for acknowledged and to false for autoRenewing when
            // the key is missing from the JSON.
            formattedPurchases.appendLine("Acknowledged: " + raw.optBoolean("acknowledged", true))
            formattedPurchases.appendLine("Auto-Renewing: " + raw.optBoolean("autoRenewing"))
            val orderId = raw.optString("orderId")
            // An empty or missing orderId becomes null, and string concatenation then prints it as
            // "Order ID: null".
            val orderDisplay: String? = if (!TextUtils.isEmpty(orderId)) orderId else null
            formattedPurchases.appendLine("Order ID: " + orderDisplay)
            // A missing purchaseTime reads as 0 and formats as the epoch instant in the device's
            // default time zone.
            val purchaseTime = raw.optLong("purchaseTime")
            val formattedDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(Date(purchaseTime))
            formattedPurchases.appendLine("Purchase Time: " + formattedDate)
        }
        return formattedPurchases.toString()
    }

    suspend fun queryPurchaseStatus(context: Context): BillingCheckResult {
        // The three builder fields are set before builder.a() builds the client; the client is
        // used throughout and released in the finally block.
        val builder = fw(context.applicationContext)
        builder.c = fm3(16)
        builder.d = true
        builder.a = my1(false)
        val billingClient = builder.a()

        // A null versionName reports "unknown". Any exception from the package lookup, such as a
        // missing package, reports "not installed".
        val playStoreVersion = try {
            context.packageManager.getPackageInfo("com.android.vending", 0).versionName ?: "unknown"
        } catch (e: Exception) {
            "not installed"
        }

        // Device and environment details appended to every report
        val envInfo = buildString {
            appendLine("=== Device Info ===")
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
            appendLine("Play Store: $playStoreVersion")
        }

        // The finally block calls billingClient.a() on every exit path, including the early
        // returns and the catch.
        try {
            val setupResult = startConnectionAndAwait(billingClient)
            val setupCode = setupResult.a
            // A nonzero setup code stops the check before any query. Title and message both use
            // sub_status_failed.
            if (setupCode != 0) {
                val codeName = responseCodeToString(setupCode)
                val title = context.getString(R.string.sub_status_failed)
                val message = context.getString(R.string.sub_status_failed)
                // For example, code 3 produces "Response Code: BILLING_UNAVAILABLE (3)", followed
                // by the debug message and the device block.
                val details = "Connection failed.\n\nResponse Code: " + codeName + " (" + setupResult.a +
                    ")\nDebug Message: " + setupResult.c + "\n\n" + envInfo
                return BillingCheckResult(title, message, details, false)
            }

            // Query the subscription purchases and wait for the listener's answer
            val deferred: l72 = r16.a()
            val listener = xy3(6, false)
            listener.b = deferred
            // gw.o gets the query, a 30000 ms value and a second callback. When it returns null,
            // the error result from billingClient.s() is recorded through billingClient.A and
            // passed straight to listener.t.
            if (gw.o(
                    er5(billingClient, listener, "subs"),
                    30000L,
                    z53(billingClient, listener, 18),
                    billingClient.p(),
                    billingClient.n()
                ) == null) {
                val errorResult = billingClient.s()
                billingClient.A(25, 9, errorResult)
                f36.b
                listener.t(errorResult, i46.e)
            }
            // The deferred's value is cast to in3. Its a.a is the query response code and its b is
            // the purchase list.
            val purchasesResult = deferred.n() as in3
            val queryCode = purchasesResult.a.a
            if (queryCode != 0) {
                val codeName = responseCodeToString(queryCode)
                val title = context.getString(R.string.sub_status_failed)
                val message = context.getString(R.string.sub_status_failed)
                val queryResult = purchasesResult.a
                val details = "Query failed.\n\nResponse Code: " + codeName + " (" + queryResult.a +
                    ")\nDebug Message: " + queryResult.c + "\n\n" + envInfo
                return BillingCheckResult(title, message, details, false)
            }
            val purchases = purchasesResult.b
            val productDetails = queryProductDetails(billingClient)

            // Only purchases whose a() is 1 count as active; pending or unspecified ones still
            // appear in the report.
            val purchased = purchases.filter { (it as gn3).a() == 1 }
            // The report order is purchases, then product details, then the device block. The
            // product query runs even when no purchase is active.
            val details = formatPurchases(purchases) + "\n" + productDetails + "\n" + envInfo
            return if (purchased.isNotEmpty()) {
                BillingCheckResult(context.getString(2131755963), context.getString(2131755962), details, true)
            } else {
                BillingCheckResult(context.getString(2131755967), context.getString(2131755966), details, false)
            }
        } catch (e: Exception) {
            val failed = context.getString(R.string.sub_status_failed)
            val failedMessage = e.message ?: "An unknown error occurred"
            val errorDetails = buildString {
                appendLine("Exception: ${e.javaClass.simpleName}")
                appendLine("Message: ${e.message}")
                appendLine("Cause: ${e.cause?.message ?: "none"}")
                appendLine()
                appendLine("Full: $e")
                appendLine()
                append(envInfo)
            }
            return BillingCheckResult(failed, failedMessage, errorDetails, false)
        } finally {
            billingClient.a()
        }
    }

    /**
     * Always returns text and never throws an Exception out. Failures become a "Query failed" line
     * under the same header.
     */
    suspend fun queryProductDetails(billingClient: gw): String {
        return try {
            val productBuilder = jn2(12, false)
            // Requests a single product, "pro_features", of type "subs".
            productBuilder.b = "pro_features"
            productBuilder.c = "subs"
            val productList = a16.k(productBuilder.a())
            val paramsBuilder = bq1()
            paramsBuilder.C(productList)
            // This exception is caught below. The text then reads "Query failed: Product list must
            // be set to a non empty list."
            if (paramsBuilder.a == null) {
                throw IllegalArgumentException("Product list must be set to a non empty list.")
            }
            val params = w13(paramsBuilder, 0)
            val deferred: l72 = r16.a()
            val listener = b26(5, false)
            listener.b = deferred
            billingClient.l(params, listener)
            val queryResult = deferred.n() as ll3

            val result = queryResult.a
            val responseCodeName = responseCodeToString(result.a)
            val formattedProduct = StringBuilder()
            formattedProduct.appendLine("=== Product Details ===")
            formattedProduct.appendLine("Query Result: $responseCodeName (${result.a})")
            val productDetailsList = queryResult.b
            // A null or empty list prints a fixed line, and also prints the debug message when it
            // is not empty.
            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                for (item in productDetailsList) {
                    val product = item as kl3
                    formattedProduct.appendLine("Product ID: " + product.c)
                    formattedProduct.appendLine("Name: " + product.f)
                    formattedProduct.appendLine("Type: " + product.d)
                    // A product whose i list is null prints no Offers line. Otherwise each offer
                    // prints its a value and its e tags through ja0.G.
                    val offers = product.i
                    if (offers != null) {
                        formattedProduct.appendLine("Offers: " + offers.size)
                        for (offer in offers) {
                            val offerDetails = offer as jl3
                            val offerTagsDisplay = ja0.G(offerDetails.e, null, null, null, null, 63)
                            formattedProduct.appendLine("  - Base Plan: " + offerDetails.a + ", Tags: " + offerTagsDisplay)
                        }
                    }
                }
            } else {
                formattedProduct.appendLine("No product details returned.")
                val debugMessage = result.c
                if (debugMessage.length > 0) {
                    formattedProduct.appendLine("Debug Message: " + result.c)
                }
            }
            formattedProduct.toString()
        } catch (e: Exception) {
            "=== Product Details ===\nQuery failed: ${e.message}\n"
        }
    }

    /**
     * Recurses to the outermost ancestor on the same thread before opening any section, so
     * sections open outermost first. That root opens an extra section named by c.c before its own.
     * A same-thread chain of three therefore opens four sections.
     */
    fun beginTraceNested(c: c97) {
        if (!isOtherThread(c) && c.a != null) {
            beginTraceNested(c.a)
            beginTraceSection(c)
        } else {
            Trace.beginSection(c.c)
            beginTraceSection(c)
        }
    }

    /**
     * Mirrors beginTraceNested: the root, or a node on another thread, ends two sections and every
     * other node ends one. Three nodes on one thread end four sections, innermost first.
     */
    fun endTraceNested(c: c97) {
        if (isOtherThread(c) || c.a == null) {
            Trace.endSection()
            Trace.endSection()
        } else {
            Trace.endSection()
            endTraceNested(c.a)
        }
    }

    /**
     * A node whose e differs from the calling thread is treated as a root, so the recursion stops
     * there.
     */
    fun isOtherThread(c: c97): Boolean {
        return c.e != Thread.currentThread()
    }

    fun beginTraceSection(c: c97) {
        // c.d supplies the section name; a 200-character name keeps only its first 127 characters.
        val name = c.d
        u97.a
        // Trace section names are limited to 127 characters
        Trace.beginSection(if (name.length > 127) name.substring(0, 127) else name)
    }
}
