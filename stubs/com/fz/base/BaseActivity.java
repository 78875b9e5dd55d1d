// Stands in for the maker's base activity (com.fz library).
package com.fz.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * onCreate runs fzOnCreate, initView, initEvent, initData in that order. setContentView injects the
 * {@link ViewInject} fields at once, so fzOnCreate may use them right after it.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fzOnCreate(savedInstanceState);
		initView();
		initEvent();
		initData();
	}

	protected abstract void fzOnCreate(Bundle savedInstanceState);

	protected void initView() {
	}

	protected void initEvent() {
	}

	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		inject(this, getWindow().getDecorView(), BaseActivity.class);
	}

	public void startActivity(Class<?> cls, boolean finishSelf) {
		startActivity(new Intent(this, cls), finishSelf);
	}

	public void startActivity(Intent intent, boolean finishSelf) {
		startActivity(intent);
		if (finishSelf) {
			finish();
		}
	}

	/** Fills the @ViewInject fields of host's classes below stop from root and wires their click methods. */
	static void inject(final Object host, View root, Class<?> stop) {
		for (Class<?> c = host.getClass(); c != null && c != stop; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = root.findViewById(vi.id());
				try {
					f.setAccessible(true);
					f.set(host, v);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new RuntimeException("cannot inject " + f, e);
				}
				if (v != null && vi.click().length() > 0) {
					v.setOnClickListener(clicker(host, vi.click()));
				}
			}
		}
	}

	private static View.OnClickListener clicker(final Object host, String name) {
		for (Class<?> c = host.getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Method m = c.getDeclaredMethod(name, View.class);
				m.setAccessible(true);
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							m.invoke(host, v);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				};
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		if (host instanceof View.OnClickListener) {
			return (View.OnClickListener) host;
		}
		throw new IllegalArgumentException("no method " + name + "(View) on " + host.getClass());
	}
}
