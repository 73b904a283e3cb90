/*
 * TextChangedListener whose textChanged is implemented in native code. It carries a long pointer
 * value, which the constructor or the setter sets and the getter returns, and each of these calls
 * logs the value at trace level.
 */
package AlvaTo.InterActive.Editor.Internal;

import AlvaTo.InterActive.Editor.EditControlAdapter.TextChangedEvent;
import AlvaTo.InterActive.Editor.EditControlAdapter.TextChangedListener;
import AlvaTo.InterActive.Editor.TextInterface.Internal.SmIaECAJavaLogger;

public class NativeTextChangedListener implements TextChangedListener{
	
	/**
	 * Not final, so setTextChangedListenerPointer can rebind it after construction. The Java code
	 * here only stores, logs and returns it, and never dereferences it.
	 */
	private long textChangedListenerPointer;
	/**
	 * Has no Java body, and this class loads no library itself. If no loaded library provides the
	 * method, calling it throws UnsatisfiedLinkError.
	 */
	@Override
	public native void textChanged(TextChangedEvent event);
	
	public NativeTextChangedListener(long textChangedListenerPointer) {
		SmIaECAJavaLogger.instance.trace("NativeTextChangedListener.NativeTextChangedListener " + textChangedListenerPointer);
		this.textChangedListenerPointer = textChangedListenerPointer;
	}
	
	public void setTextChangedListenerPointer(long textChangedListenerPointer){
		SmIaECAJavaLogger.instance.trace("NativeTextChangedListener.setTextChangedListenerPointer " + textChangedListenerPointer);
		this.textChangedListenerPointer = textChangedListenerPointer;
	}
	
	public long getTextChangedListenerPointer(){
		SmIaECAJavaLogger.instance.trace("NativeTextChangedListener.getTextChangedListenerPointer " + textChangedListenerPointer);
		return this.textChangedListenerPointer;
	}
	
}
