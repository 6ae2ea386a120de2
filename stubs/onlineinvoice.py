#!/usr/bin/env python3
"""Stand-in for the tax authority's online invoice API (v3), the service OnlineInvoiceUrls names.

Answers, over HTTPS on 127.0.0.1, the five calls OnlineInvoiceLogic sends as
XML POSTs to <base>/invoiceService/v3/<call>:
  tokenExchange           -> a fresh exchange token, AES-ECB encrypted with the user's exchange key
  manageInvoice           -> takes the invoices (CREATE, MODIFY, STORNO) with a valid exchange token,
                             returns a transaction id; the invoices are checked and stored
  queryTransactionStatus  -> RECEIVED until --delay seconds passed, then DONE or ABORTED with the
                             technical and business messages of the check
  queryInvoiceData        -> a stored invoice by number and direction (OUTBOUND: supplied by the
                             user's taxpayer, INBOUND: bought by it) with its transaction id
  queryTaxpayer           -> name and address of a taxpayer of the data file
Every request is checked first: known login, SHA-512 password hash, the user's tax number, request
version 3.0, an 18 character software id, a timestamp within a day and the SHA3-512 request
signature (request id + UTC yyyyMMddHHmmss timestamp + signing key [+ SHA3-512 of operation and
base64 invoice data for manageInvoice]). A failed check answers HTTP 400 with GeneralErrorResponse.
Users, taxpayers and invoices already reported come from the data file (default: onlineinvoice.json
beside this file); invoices reported while it runs are kept in memory.

Start (a self-signed certificate for 127.0.0.1 is made with openssl, and with --truststore a Java
trust store holding it is made with keytool):
    python3 stubs/onlineinvoice.py --port 8765 --truststore /tmp/nav.jks
and start the program with
    -Donlineinvoice.url=https://127.0.0.1:8765 -Djavax.net.ssl.trustStore=/tmp/nav.jks
    -Djavax.net.ssl.trustStorePassword=changeit
--port 0 takes a free port; the first line on stdout is "listening on https://127.0.0.1:<port>".
"""

import argparse
import base64
import datetime
import hashlib
import http.server
import json
import os
import re
import secrets
import ssl
import subprocess
import sys
import tempfile
import threading
import time
import xml.etree.ElementTree as ET

API = "http://schemas.nav.gov.hu/OSA/3.0/api"
COMMON = "http://schemas.nav.gov.hu/NTCA/1.0/common"
BASE = "http://schemas.nav.gov.hu/OSA/3.0/base"
DATA = "http://schemas.nav.gov.hu/OSA/3.0/data"
ET.register_namespace("", API)
ET.register_namespace("common", COMMON)
ET.register_namespace("base", BASE)
TOKEN_LIFETIME = 300


class Failure(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code
        self.message = message


def sha(name, text):
    return hashlib.new(name, text.encode("utf-8")).hexdigest().upper()


def now():
    return datetime.datetime.now(datetime.timezone.utc)


def stamp(t):
    return t.strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % (t.microsecond // 1000)


def parse_time(text):
    text = text.strip().replace("Z", "+00:00")
    m = re.match(r"(.*T\d\d:\d\d:\d\d)(\.\d+)?(.*)", text)
    frac = (m.group(2) or ".0")[:7]
    return datetime.datetime.fromisoformat(m.group(1) + frac.ljust(7, "0") + (m.group(3) or "+00:00"))


def text_of(el, path):
    found = el.find(path) if el is not None else None
    return None if found is None or found.text is None else found.text.strip()


def first(el, local):
    """First descendant with the given local name, whatever its namespace."""
    for x in el.iter():
        if x.tag.rsplit("}", 1)[-1] == local:
            return x
    return None


def all_text(el, local):
    return [x.text.strip() for x in el.iter() if x.tag.rsplit("}", 1)[-1] == local and x.text]


def sub(parent, ns, name, text=None):
    el = ET.SubElement(parent, "{%s}%s" % (ns, name))
    if text is not None:
        el.text = str(text)
    return el


def aes_ecb_encrypt(key, data):
    cipher = {16: "aes-128-ecb", 24: "aes-192-ecb", 32: "aes-256-ecb"}[len(key)]
    return subprocess.run(["openssl", "enc", "-" + cipher, "-K", key.hex(), "-nosalt"], input=data,
                          stdout=subprocess.PIPE, check=True).stdout


class Service:
    def __init__(self, data_file, delay):
        with open(data_file, encoding="utf-8") as f:
            data = json.load(f)
        self.users = {u["login"]: u for u in data["users"]}
        self.taxpayers = {t["taxNumber"]: t for t in data["taxpayers"]}
        self.invoices = list(data.get("invoices", []))
        self.delay = delay
        self.tokens = {}
        self.transactions = {}
        self.request_ids = set()
        self.lock = threading.Lock()

    # ------------------------------------------------------------------ common checks

    def authenticate(self, root, operations=()):
        header = root.find("{%s}header" % COMMON)
        user = root.find("{%s}user" % COMMON)
        request_id = text_of(header, "{%s}requestId" % COMMON)
        timestamp = text_of(header, "{%s}timestamp" % COMMON)
        if not request_id or not timestamp or user is None:
            raise Failure("INVALID_REQUEST", "Missing header or user data.")
        if text_of(header, "{%s}requestVersion" % COMMON) != "3.0":
            raise Failure("INVALID_REQUEST_VERSION", "Only request version 3.0 is served.")
        if not re.fullmatch(r"[0-9A-Z\-]{18}", text_of(root, "{%s}software/{%s}softwareId" % (API, API)) or ""):
            raise Failure("INVALID_REQUEST", "The software id must be 18 characters of 0-9, A-Z and '-'.")
        try:
            when = parse_time(timestamp)
        except ValueError:
            raise Failure("INVALID_REQUEST", "Unreadable timestamp: " + timestamp)
        if abs((now() - when).total_seconds()) > 86400:
            raise Failure("INVALID_REQUEST", "The request timestamp is more than a day away.")
        with self.lock:
            if request_id in self.request_ids:
                raise Failure("REQUEST_ID_NOT_UNIQUE", "Request id already used: " + request_id)
            self.request_ids.add(request_id)
        password = user.find("{%s}passwordHash" % COMMON)
        signature = user.find("{%s}requestSignature" % COMMON)
        if password is None or password.get("cryptoType") != "SHA-512":
            raise Failure("INVALID_PASSWORD_HASH_CRYPTO", "The password hash must be SHA-512.")
        if signature is None or signature.get("cryptoType") != "SHA3-512":
            raise Failure("INVALID_REQUEST_SIGNATURE_HASH_CRYPTO", "The request signature must be SHA3-512.")
        account = self.users.get(text_of(user, "{%s}login" % COMMON))
        if account is None or sha("sha512", account["password"]) != (password.text or "").strip().upper():
            raise Failure("INVALID_SECURITY_USER", "Unknown login or wrong password.")
        if text_of(user, "{%s}taxNumber" % COMMON) != account["taxNumber"]:
            raise Failure("INVALID_USER_RELATION", "The user does not act for this tax number.")
        signed = request_id + when.astimezone(datetime.timezone.utc).strftime("%Y%m%d%H%M%S") + account["signingKey"]
        signed += "".join(sha("sha3_512", op + data) for op, data in operations)
        if sha("sha3_512", signed) != (signature.text or "").strip().upper():
            raise Failure("INVALID_REQUEST_SIGNATURE", "The request signature does not match.")
        return account

    def answer(self, name, request):
        root = ET.Element("{%s}%s" % (API, name))
        header = sub(root, COMMON, "header")
        old = request.find("{%s}header" % COMMON) if request is not None else None
        sub(header, COMMON, "requestId", text_of(old, "{%s}requestId" % COMMON) or "-")
        sub(header, COMMON, "timestamp", stamp(now()))
        sub(header, COMMON, "requestVersion", "3.0")
        return root

    def result(self, root, func, code=None, message=None):
        result = sub(root, COMMON, "result")
        sub(result, COMMON, "funcCode", func)
        if code:
            sub(result, COMMON, "errorCode", code)
            sub(result, COMMON, "message", message)

    def error(self, request, failure):
        root = self.answer("GeneralErrorResponse", request)
        self.result(root, "ERROR", failure.code, failure.message)
        return root

    # ------------------------------------------------------------------ the calls

    def tokenExchange(self, root):
        account = self.authenticate(root)
        token = secrets.token_hex(16).upper()
        start = now()
        with self.lock:
            self.tokens[token] = (account["login"], time.time() + TOKEN_LIFETIME)
        out = self.answer("TokenExchangeResponse", root)
        self.result(out, "OK")
        encoded = aes_ecb_encrypt(account["exchangeKey"].encode("utf-8"), token.encode("utf-8"))
        sub(out, API, "encodedExchangeToken", base64.b64encode(encoded).decode("ascii"))
        sub(out, API, "tokenValidityFrom", stamp(start))
        sub(out, API, "tokenValidityTo", stamp(start + datetime.timedelta(seconds=TOKEN_LIFETIME)))
        return out

    def manageInvoice(self, root):
        operations = []
        for op in root.iterfind("{%s}invoiceOperations/{%s}invoiceOperation" % (API, API)):
            operations.append((int(text_of(op, "{%s}index" % API)), text_of(op, "{%s}invoiceOperation" % API),
                               text_of(op, "{%s}invoiceData" % API)))
        account = self.authenticate(root, [(name, data) for _, name, data in operations])
        token = text_of(root, "{%s}exchangeToken" % API)
        with self.lock:
            owner = self.tokens.pop(token, None)
        if owner is None or owner[0] != account["login"] or owner[1] < time.time():
            raise Failure("INVALID_EXCHANGE_TOKEN", "Unknown, used or expired exchange token.")
        if not operations:
            raise Failure("INVALID_REQUEST", "No invoice operation.")
        if text_of(root, "{%s}invoiceOperations/{%s}compressedContent" % (API, API)) == "true":
            raise Failure("INVALID_REQUEST", "Compressed content is not accepted here.")
        transaction = secrets.token_hex(8).upper()
        results = [self.check_invoice(account, index, name, data) for index, name, data in operations]
        with self.lock:
            self.transactions[transaction] = (account["login"], time.time(), results)
        out = self.answer("ManageInvoiceResponse", root)
        self.result(out, "OK")
        sub(out, API, "transactionId", transaction)
        return out

    def check_invoice(self, account, index, operation, data):
        technical, business = [], []
        xml = None
        try:
            xml = base64.b64decode(data).decode("utf-8")
            invoice = ET.fromstring(xml)
        except Exception as e:
            technical.append(("SCHEMA_VIOLATION", "The invoice data is no readable XML: %s" % e))
            return {"index": index, "technical": technical, "business": business}
        number = text_of(invoice, "{%s}invoiceNumber" % DATA)
        supplier = first(invoice, "supplierTaxNumber")
        customer = first(invoice, "customerTaxNumber")
        supplier_id = text_of(supplier, "{%s}taxpayerId" % BASE) if supplier is not None else None
        customer_id = text_of(customer, "{%s}taxpayerId" % BASE) if customer is not None else None
        reference = first(invoice, "invoiceReference")
        if not number:
            technical.append(("SCHEMA_VIOLATION", "The invoice number is missing."))
        if supplier_id != account["taxNumber"]:
            business.append(("ERROR", "SUPPLIER_TAX_NUMBER_MISMATCH", "The supplier is not the user's taxpayer."))
        stored = self.find_invoice(account["taxNumber"], number, "OUTBOUND")
        if operation == "CREATE":
            if stored is not None:
                business.append(("ERROR", "INVOICE_NUMBER_NOT_UNIQUE", "Invoice number already reported: %s" % number))
            if reference is not None:
                business.append(("ERROR", "REFERENCE_ON_CREATE", "A new invoice refers to no other invoice."))
        else:
            original = text_of(reference, "{%s}originalInvoiceNumber" % DATA) if reference is not None else None
            without_master = text_of(reference, "{%s}modifyWithoutMaster" % DATA) == "true" if reference is not None else False
            if not original:
                business.append(("ERROR", "MISSING_INVOICE_REFERENCE", "%s needs the original invoice number." % operation))
            elif self.find_invoice(account["taxNumber"], original, "OUTBOUND") is None and not without_master:
                business.append(("ERROR", "ORIGINAL_INVOICE_NOT_FOUND", "Original invoice not reported: %s" % original))
        lines = [float(x) for x in all_text(invoice, "lineNetAmount")]
        total = text_of(first(invoice, "summaryNormal"), "{%s}invoiceNetAmount" % DATA)
        if lines and total is not None and abs(sum(lines) - float(total)) > 1.0:
            business.append(("WARN", "INCORRECT_SUMMARY_CALCULATION", "Line net amounts give %.2f, the summary %s." % (sum(lines), total)))
        return {"index": index, "technical": technical, "business": business, "xml": xml, "number": number,
                "supplier": supplier_id, "customer": customer_id}

    def find_invoice(self, tax_number, number, direction):
        side = "supplier" if direction == "OUTBOUND" else "customer"
        with self.lock:
            for stored in self.invoices:
                if stored["number"] == number and stored[side] == tax_number:
                    return stored
        return None

    def queryTransactionStatus(self, root):
        account = self.authenticate(root)
        transaction = text_of(root, "{%s}transactionId" % API)
        with self.lock:
            found = self.transactions.get(transaction)
        if found is None or found[0] != account["login"]:
            raise Failure("INVALID_REQUEST", "Unknown transaction: %s" % transaction)
        done = time.time() - found[1] >= self.delay
        out = self.answer("QueryTransactionStatusResponse", root)
        self.result(out, "OK")
        results = sub(out, API, "processingResults")
        for r in found[2]:
            failed = r["technical"] or any(level == "ERROR" for level, _, _ in r["business"])
            if done and not failed:
                with self.lock:
                    if not r.get("stored"):
                        r["stored"] = True
                        self.invoices.append({"number": r["number"], "supplier": r["supplier"], "customer": r["customer"],
                                              "xml": r["xml"], "transactionId": transaction})
            result = sub(results, API, "processingResult")
            sub(result, API, "index", r["index"])
            sub(result, API, "invoiceStatus", ("ABORTED" if failed else "DONE") if done else "RECEIVED")
            for code, message in r["technical"] if done else []:
                t = sub(result, API, "technicalValidationMessages")
                sub(t, COMMON, "validationErrorCode", code)
                sub(t, COMMON, "message", message)
            for level, code, message in r["business"] if done else []:
                b = sub(result, API, "businessValidationMessages")
                sub(b, API, "validationResultCode", level)
                sub(b, API, "validationErrorCode", code)
                sub(b, API, "message", message)
        return out

    def queryInvoiceData(self, root):
        account = self.authenticate(root)
        query = root.find("{%s}invoiceNumberQuery" % API)
        stored = self.find_invoice(account["taxNumber"], text_of(query, "{%s}invoiceNumber" % API),
                                   text_of(query, "{%s}invoiceDirection" % API))
        out = self.answer("QueryInvoiceDataResponse", root)
        self.result(out, "OK")
        if stored is not None:
            result = sub(out, API, "invoiceDataResult")
            sub(result, API, "invoiceData", base64.b64encode(stored["xml"].encode("utf-8")).decode("ascii"))
            sub(sub(result, API, "auditData"), API, "transactionId", stored["transactionId"])
            sub(result, API, "compressedContentIndicator", "false")
        return out

    def queryTaxpayer(self, root):
        self.authenticate(root)
        number = text_of(root, "{%s}taxNumber" % API) or ""
        if not re.fullmatch(r"\d{8}", number):
            raise Failure("INVALID_REQUEST", "The tax number must be 8 digits.")
        taxpayer = self.taxpayers.get(number)
        out = self.answer("QueryTaxpayerResponse", root)
        self.result(out, "OK")
        sub(out, API, "infoDate", stamp(now()))
        sub(out, API, "taxpayerValidity", "true" if taxpayer else "false")
        if taxpayer:
            data = sub(out, API, "taxpayerData")
            sub(data, API, "taxpayerName", taxpayer["name"])
            if taxpayer.get("shortName"):
                sub(data, API, "taxpayerShortName", taxpayer["shortName"])
            addresses = sub(data, API, "taxpayerAddressList")
            for address in taxpayer["addresses"]:
                item = sub(sub(addresses, API, "taxpayerAddressItem"), API, "taxpayerAddress")
                for field in ("countryCode", "postalCode", "city", "streetName", "publicPlaceCategory", "number",
                              "building", "staircase", "floor", "door"):
                    if address.get(field):
                        sub(item, BASE, field, address[field])
        return out


CALLS = ("tokenExchange", "manageInvoice", "queryTransactionStatus", "queryInvoiceData", "queryTaxpayer")


class Handler(http.server.BaseHTTPRequestHandler):
    service = None

    def do_POST(self):
        call = self.path.rstrip("/").rsplit("/", 1)[-1]
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        request = None
        try:
            if not self.path.startswith("/invoiceService/v3/") or call not in CALLS:
                raise Failure("INVALID_REQUEST", "No such call: %s" % self.path)
            try:
                request = ET.fromstring(body)
            except ET.ParseError as e:
                raise Failure("INVALID_REQUEST", "Unreadable XML: %s" % e)
            out, status = getattr(self.service, call)(request), 200
        except Failure as f:
            out, status = self.service.error(request, f), 400
        except Exception as e:
            out, status = self.service.error(request, Failure("INTERNAL_SERVER_ERROR", repr(e))), 500
        data = ET.tostring(out, encoding="UTF-8", xml_declaration=True)
        self.send_response(status)
        self.send_header("Content-Type", "application/xml;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("onlineinvoice: %s\n" % (fmt % args))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Stand-in for the online invoice API (HTTPS).")
    p.add_argument("--port", type=int, default=8765)
    p.add_argument("--data", default=os.path.join(here, "onlineinvoice.json"))
    p.add_argument("--delay", type=float, default=1.0, help="seconds a transaction stays RECEIVED")
    p.add_argument("--truststore", help="write a Java trust store (password changeit) with the certificate")
    a = p.parse_args()
    work = tempfile.mkdtemp(prefix="onlineinvoice-")
    cert, key = os.path.join(work, "cert.pem"), os.path.join(work, "key.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=127.0.0.1",
                    "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost", "-keyout", key, "-out", cert],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if a.truststore:
        if os.path.exists(a.truststore):
            os.remove(a.truststore)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "onlineinvoice", "-file", cert,
                        "-keystore", a.truststore, "-storepass", "changeit", "-storetype", "PKCS12"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    Handler.service = Service(a.data, a.delay)
    server = http.server.ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("listening on https://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
