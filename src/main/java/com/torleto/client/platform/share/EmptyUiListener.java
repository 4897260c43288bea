/*
 * A no-op implementation of the QQ SDK's IUiListener, so TencentShare's anonymous listeners can
 * override only the callbacks they need.
 */
package com.torleto.client.platform.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Every callback does nothing, so subclasses that call super are unaffected.
 */
public class EmptyUiListener implements IUiListener
{
	
	/* (non-Javadoc)
	 * @see com.tencent.tauth.IUiListener#onCancel()
	 */
	@Override
	public void onCancel()
	{
		
	}
	
	/* (non-Javadoc)
	 * @see com.tencent.tauth.IUiListener#onComplete(java.lang.Object)
	 */
	@Override
	public void onComplete(Object response)
	{
		
	}
	
	/* (non-Javadoc)
	 * @see com.tencent.tauth.IUiListener#onError(com.tencent.tauth.UiError)
	 */
	@Override
	public void onError(UiError e)
	{
		
	}
}
