/*
 * Declares the document and event-type endpoints as a Retrofit interface, built and cached by
 * NetUtils under "PlaEventService". Every method is a GET request with query keys that returns a
 * Call. Several pairs share a path or query keys and differ only in path prefix or decoded type,
 * so the caller must pick the method that matches the reply shape it expects.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.flowdocument.model.FlowLevel;
import com.dalvonix.commandlink.operdocument.model.EmpOperDocument;
import com.dalvonix.commandlink.pladocument.model.EmpDocument;
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetail;
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetailWapper;
import com.dalvonix.commandlink.plaevent.model.PlaEventType;
import com.dalvonix.commandlink.search.SearchAddressEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlaEventService {
    @GET("v1/empdoc/getEmpDocument?")
    Call<EmpDocument> getEmpDocument(@Query("docid") String docid);

    /**
     * Shares its endpoint with getEmpDocumentDetailEncry; this one decodes a plain list.
     */
    @GET("v1/empdoc/getEmpDocumentDetails?")
    Call<List<EmpDocumentDetail>> getEmpDocumentDetail(@Query("docid") String docid, @Query("level") String level, @Query("parent") String parent);

    /**
     * Sends the same request as getEmpDocumentDetail, but decodes the reply into a single
     * EmpDocumentDetailWapper object.
     */
    @GET("v1/empdoc/getEmpDocumentDetails?")
    Call<EmpDocumentDetailWapper> getEmpDocumentDetailEncry(@Query("docid") String docid, @Query("level") String level, @Query("parent") String parent);


    @GET("v1/empdoc/searchEmpDocument?")
    Call<List<EmpDocumentDetail>> searchEmpDocument(@Query("query") String query, @Query("imei") String imei);

    /**
     * Uses the same query keys as searchEmpDocument, sent to the empoper path instead of empdoc.
     */
    @GET("v1/empoper/searchEmpDocument?")
    Call<List<EmpDocumentDetail>> searchEmpOperDocument(@Query("query") String query, @Query("imei") String imei);

    @GET("v1/empdoc/getEmpDocumentByName?")
    Call<EmpDocument> getEmpDocumentByName(@Query("docname") String docname);

    /**
     * Calls the empoper getPlaEventDocs path; getPlaEventDocs below sends the same three level
     * keys to the plaevent path.
     */
    @GET("v1/empoper/getPlaEventDocs?")
    Call<List<EmpDocument>> getEmpOperDocuments(@Query("level1") String level1, @Query("level2") String level2, @Query("level3") String level3);

    @GET("v1/empoper/getEmpOperDocument?")
    Call<EmpOperDocument> getEmpOperDocument(@Query("docid") String docid);

    /**
     * Looks up event types by a single code value.
     */
    @GET("v1/plaevent/getPlaEvent?")
    Call<List<PlaEventType>> getPlaEvent(@Query("code") String code);

    @GET("v1/plaevent/getPlaEventDocs?")
    Call<List<EmpDocument>> getPlaEventDocs(@Query("level1") String level1, @Query("level2") String level2, @Query("level3") String level3);

    // 地址搜索
    @GET("v1/empdoc/searchAddress?")
    Call<List<SearchAddressEntity>> searchAddress(@Query("query") String mQuery, @Query("imei") String imei);

    /**
     * Returns a list of matches, whereas getEmpDocumentByName decodes one document.
     */
    @GET("v1/empdoc/searchEmpDocumentByName?")
    Call<List<EmpDocument>> searchEmpDocumentByName(@Query("query") String mQuery);

    // 请求流程文案
    @GET("v1/flowdoc/getEmpFlowDocument?")
    Call<List<EmpDocument>> getEmpFlowDocument(@Query("level") String level);

    // 请求流程文案
    @GET("v1/flowdoc/getEmpFlowDocumentDetail?")
    Call<List<FlowLevel>> getEmpFlowDocumentDetail(@Query("docid") String docid, @Query("levelcode") String levelcode);
}
