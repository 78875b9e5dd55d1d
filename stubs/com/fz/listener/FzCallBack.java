// Stands in for the maker's HTTP callback base (com.fz library).
package com.fz.listener;

import com.fz.afinal.http.FzHttpResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/** Every method runs on the main thread: onStart before the request, then onSuccess or onFailure. */
public abstract class FzCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(FzHttpResponse<T> response) {
	}

	/** errorNo is the HTTP status, or 0 when no reply came; strMsg the reply body or the error text. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/** T as given by the subclass chain (new MotherCallBack&lt;Baby&gt;(..){..} gives Baby), String when unresolved. */
	public Class<?> getDataType() {
		Map<TypeVariable<?>, Type> known = new HashMap<TypeVariable<?>, Type>();
		for (Class<?> c = getClass(); c != FzCallBack.class; c = c.getSuperclass()) {
			Type g = c.getGenericSuperclass();
			if (g instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) g).getActualTypeArguments();
				TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
				for (int i = 0; i < args.length; i++) {
					Type a = known.containsKey(args[i]) ? known.get(args[i]) : args[i];
					known.put(vars[i], a);
				}
			}
		}
		Type t = known.get(FzCallBack.class.getTypeParameters()[0]);
		if (t instanceof ParameterizedType) {
			t = ((ParameterizedType) t).getRawType();
		}
		return t instanceof Class ? (Class<?>) t : String.class;
	}
}
