/*
 * Receives one repository result: the loaded value on success or the cause on failure.
 */
package com.welriza.app.repository;

public interface RepositoryCallback<T> {
    void onSuccess(T dish);
    void onError(Throwable error);
}
