package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;
import runtime.KotlinSupport;

/**
 * The action value only changes the name reported by the null check; case 7 reports "$onToggle".
 * Every branch then invokes the same callback.
 */
public final class CallbackClickListener implements View.OnClickListener {
    public final int action;
    public final Function0 onClick;

    public CallbackClickListener(Function0 onClick, int action) {
        this.action = action;
        this.onClick = onClick;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            case 1: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            }
            case 2: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            }
            case 3:
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            case 4: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            }
            case 5: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            }
            case 6: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            }
            case 7: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onToggle");
                break;
            }
            case 8: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            }
            default: {
                KotlinSupport.checkParameterNotNull(this.onClick, "$onClick");
                break;
            }
        }
        // Reached only with a non-null callback, because each branch's check throws first on null.
        this.onClick.invoke();
    }
}
