/*
 * Carries out the page's resize request by choosing a path from the current bridge state.
 * setUpEvent runs first: it stores the view and rejects the call when the view is expanded or
 * interstitial. parsed then receives the parsed properties. From RESIZED it reconfigures the open
 * overlay in place. From DEFAULT it opens a new resized overlay and moves the state to RESIZED.
 * cleanUp drops the stored view, so parsed relies on a view set by an earlier setUpEvent.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.util.LoggerExt;

import java.util.Locale;

/* package */ class ResizeEvent extends AbstractParseParamsEvent<ResizeProperties> {
    private static final String METHOD_NAME = "resize";
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = ResizeEvent.class.getSimpleName();
    private static final String STATE = "state";
    /* package */ static final int EVENT_ID = 10;
    /**
     * Set by setUpEvent and cleared by cleanUp; parsed dereferences it without a null check.
     */
    private MraidView mView;

    /**
     * Initialize json string parser to parse into ResizeProperties class
     */
    protected ResizeEvent() {
        super(ResizeProperties.class);
    }

    @Override
    public void parsed(final ResizeProperties resizeProps) {
        // A null result is reported to the page as an invalid JSON error. States other than
        // RESIZED, DEFAULT and EXPANDED fall through with no action and no error.
        if (resizeProps != null) {
            // To select state path
            final MraidBridgeState state = mView.mViewState.getState();
            // Already resized: the existing overlay is reconfigured with the new properties rather
            // than replaced, and the state name is sent lowercased, for example "resized".
            if (state == MraidBridgeState.RESIZED) {
                final OverlayContainer<?> overlay = mView.getOpenedOverlay();
                if (overlay != null && overlay instanceof MraidResizedView) {
                    ((MraidResizedView)overlay).reConfigureCreatedContainer(resizeProps);
                }
                mView.fireSimpleChangeEvent(ResizeEvent.STATE,
                        MraidBridgeState.RESIZED.name().toLowerCase(Locale.ENGLISH));
                mView.sendEvent(SizePositionEvent.EVENT_ID, Boolean.TRUE); // force size/position update
            } else if (state == MraidBridgeState.DEFAULT) {

                // From the default state, the overlay is shown and recorded as the opened overlay
                // before anything is announced. The state is set to RESIZED last, so the next
                // resize call takes the reconfigure path above.
                final MraidResizedView<?> resizeView = new MraidResizedView<MraidView>(mView);
                resizeView.setResizeProperties(resizeProps);

                resizeView.showOverlayed();
                mView.setOpenedOverlay(resizeView);
                mView.fireSimpleChangeEvent(STATE, MraidBridgeState.RESIZED.name().toLowerCase(Locale.ENGLISH));
                if (mView.mRichMediaListener != null) {
                    mView.mRichMediaListener.onResize();
                }
                mView.mViewState.setState(MraidBridgeState.RESIZED);
            }
            else if (state == MraidBridgeState.EXPANDED) {
                mView.fireErrorEvent(METHOD_NAME, "The view is in the expanded state. Resize is forbidden.");
            }
        } else {
            mView.fireErrorEvent(METHOD_NAME, "Resize properties is not valid JSON string");
        }
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        mView = null;
    }

    @Override
    protected boolean setUpEvent(final MraidView view, final Object[] args) {
        mView = view;
        final MraidBridgeState state = view.mViewState.getState();
        // Both rejections return false. The expanded case reports an error to the page, while the
        // interstitial case is skipped with only a debug log.
        if (state == MraidBridgeState.EXPANDED) {
            view.fireErrorEvent(METHOD_NAME, "The view is in the expanded state. Resize is forbidden.");
            return false;
        } else if (view.isInterstitial()) {
            LOG.logDebug(TAG, "The view is in interstitial mode. Skipped resize call."); //$NON-NLS-1$
            return false;
        }
        return true;
    }
}
