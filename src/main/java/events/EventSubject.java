package events;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: an Observable that hands every published event to the observers subscribed
 * at that moment.
 */
public class EventSubject extends Observable<Object> {

    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public void publish(Object event) {
        subject.onNext(event);
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        subject.subscribe(observer);
    }
}
