/*
 * Declares two parameterless callbacks, onNext and onError, that implementers must provide.
 */
package cn.galrevel.next3.base;

public interface BaseInterface {

	void onNext();
	void onError();
}
