package app.map;

import android.graphics.Canvas;

/**
 * 지도 위에 정보를 그리는 오버레이.
 */
public interface Overlay {
    /**
     * 지도 객체에 직접 그린다.
     */
    public void draw(Canvas c);

    /**
     * @return 오버레이가 활성 상태이면 true
     */
    public boolean isActive();


    //  다시 그려야 할 때 호출된다.
    public void invalidate();
}
