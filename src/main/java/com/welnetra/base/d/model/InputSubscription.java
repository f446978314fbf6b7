/*
 * Subscribes to one input Signal of a JoinedEventSource and reports that input's index as ready
 * each time it fires.
 */
package com.welnetra.base.d.model;

class InputSubscription implements Subscriber{
    final JoinedEventSource owner;
    private final int index;

    public InputSubscription(JoinedEventSource owner,int index){
        this.owner=owner;
        this.index=index;
    }

    @Override
    public void onEvent(){
        owner.onInputReady(index);
    }
}
