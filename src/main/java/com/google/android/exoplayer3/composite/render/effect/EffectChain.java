/*
 * Keeps a set of filters, each paired with its own offscreen RenderBuffer. processAllFilter draws
 * the source texture through one filter into its buffer, then feeds that buffer's texture to the
 * next filter. It returns the last texture id, or the source id if no filter ran. Filters run in
 * HashMap iteration order, not in the order of the addFilter calls. The size, enable, ratio and
 * rotation setters fan out to every filter, and the methods that touch buffers need the GL context
 * current.
 */
package com.google.android.exoplayer3.composite.render.effect;

import java.util.HashMap;
import java.util.Map;

public class EffectChain {
    private int mWidth, mHeight;
    private Map<BaseFilter, FilterBean> effectMap = new HashMap<>();

    public void setWidthAndHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
        for (FilterBean filterBean : effectMap.values()) {
            if (filterBean.filter != null) {
                filterBean.filter.setWidthAndHeight(width, height);
            }
        }
    }

    /**
     * @param filter 特效
     */
    public int addFilter(BaseFilter filter, int width, int height) {
        // The buffer takes the size passed in. If that differs from the chain size,
        // processAllFilter rebuilds the buffer at the chain size on its next run.
        RenderBuffer renderBuffer = new RenderBuffer(width, height);
        FilterBean filterBean = new FilterBean();
        if (filter != null) {
            filter.setWidthAndHeight(width, height);
        }
        filterBean.filter = filter;
        filterBean.renderBuffer = renderBuffer;
        // The filter instance is the key, so each filter has at most one entry.
        effectMap.put(filter, filterBean);
        return 0;
    }

    public int removeFilter(BaseFilter filter){
        FilterBean filterBean = effectMap.get(filter);
        if(filterBean != null){
            // Deletes the GL buffer and the filter program before dropping the entry; a filter
            // that is not present is ignored.
            filterBean.renderBuffer.release();
            filterBean.filter.release();
            effectMap.remove(filter);
        }
        return 0;
    }

    public int clearAllFilter() {
        for (FilterBean filterBean : effectMap.values()) {
            filterBean.renderBuffer.release();
            filterBean.filter.release();
        }
        effectMap.clear();
        return 0;
    }

    public void setEffectsEnable(boolean enable) {
        for (FilterBean filterBean : effectMap.values()) {
            filterBean.filter.setEnable(enable);
        }
    }

    public void setEffectAnimationRatio(float ratio) {
        for (FilterBean filterBean : effectMap.values()) {
            filterBean.filter.setAnimationRatio(ratio);
        }
    }

    public void setEffectViewRot(float rot) {
        for (FilterBean filterBean : effectMap.values()) {
            filterBean.filter.setViewRot(rot);
        }
    }

    public int getEffectLength(){
        return effectMap.size();
    }

    public int processAllFilter(int sourceTexId) {
        int inputTexId = sourceTexId;
        for (FilterBean filterBean : effectMap.values()) {
            if (filterBean.filter != null) {
                // A size change made through setWidthAndHeight takes effect here: a 1280x720
                // buffer under chain size 1920x1080 is released and rebuilt at 1920x1080.
                if (filterBean.renderBuffer.getWidth() != mWidth || filterBean.renderBuffer.getHeight() != mHeight) {
                    filterBean.renderBuffer.release();
                    filterBean.renderBuffer = new RenderBuffer(mWidth, mHeight);

                }
                filterBean.renderBuffer.bind();
                filterBean.filter.draw(inputTexId);
                filterBean.renderBuffer.unbind();
                // This filter's output becomes the next filter's input.
                inputTexId = filterBean.renderBuffer.getTexId();
            }
        }
        return inputTexId;
    }

    class FilterBean {
        BaseFilter filter;
        RenderBuffer renderBuffer;
    }
}
