/*
 * Connects the pairing manager to a PairingView. subscribe adds three subscriptions to one
 * CompositeDisposable: a one-shot check of whether the device is already paired, a stream of pair
 * requests, and a stream of pairing-state changes. Each event reaches the view only while a view
 * is set, and errors are only logged. enablePairing and disablePairing send the user's answer back
 * to the manager, and unsubscribe clears all three subscriptions.
 */
package com.valsalia.cds.activities;

import contract.PairingView;

import app.network.PairingManager;

import presentation.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import timber.log.Timber;

public class PairingPresenter extends BasePresenter {

    private final PairingManager repository;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    PairingPresenter(PairingManager repository) {
        this.repository = repository;
    }

    @Override
    public void subscribe() {
        subscriptions.addAll(
                repository.isPairedObservable()
                        .subscribeWith(new DisposableSingleObserver() {

                            public void handlePairingReady(Boolean paired) {
                                // Only a true result leads to the completion screen; false is
                                // ignored.
                                if (paired) {
                                    if (PairingPresenter.this.view != null) {
                                        ((PairingView) PairingPresenter.this.view).onPairingComplete();
                                    }
                                }
                            }


                            @Override
                            public void onSuccess(Object paired) {
                                handlePairingReady((Boolean) paired);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are logged but not passed on, so the view gets no signal
                                // that the check failed.
                                Timber.e(e);
                            }
                        }),
                repository.pairingRequestObservable()
                        .subscribeWith(new DisposableObserver() {

                            public void handlePairRequest(String pair) {
                                // Empty request strings are dropped; only non-empty ones open the
                                // confirm dialog.
                                if (!pair.isEmpty()) {
                                    if (PairingPresenter.this.view != null) {
                                        ((PairingView) PairingPresenter.this.view).onPairRequest(pair);
                                    }
                                }
                            }


                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(Object pair) {
                                handlePairRequest((String) pair);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Timber.e(e);
                            }
                        }),
                repository.pairedObservable()
                        .subscribeWith(new DisposableObserver() {

                            public void handlePairingState(Boolean paired) {
                                if (!paired)
                                    if (PairingPresenter.this.view != null) {
                                        ((PairingView) PairingPresenter.this.view).onPairingComplete();
                                    }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(Object paired) {
                                handlePairingState((Boolean) paired);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Timber.e(e);
                            }
                        })
        );
    }

    @Override
    public void unsubscribe() {
        // clear disposes all current subscriptions but keeps the container usable, so subscribe
        // can add new ones later.
        subscriptions.clear();
    }

    void disablePairing() {
        // false sends a decline to the manager; enablePairing below sends true to accept.
        repository.handlePairingConfirmation(false);
    }

    void enablePairing() {
        repository.handlePairingConfirmation(true);
    }
}
